/*
 * Wraps a certificate SDK singleton and two sample APIs as top-level functions, plus a second set
 * of ByJs functions that turn JS UTSCallback objects into Kotlin lambdas and delegate to the first
 * set. Every SDK wrapper fetches BJCASDK.getInstance() and passes UTSAndroid.uniActivity. Most
 * also pass the shared globalClientId, which only ywxStartWithClientId writes, so that call must
 * come first or later calls send the field's initial value. Every SDK wrapper except
 * initialisation catches any Throwable and only logs it, so on failure the success callback is
 * never invoked and the caller gets no reply.
 */
package uts.sdk.modules.fcApi

import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.values.EnvType
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console
import io.dcloud.uts.utsArrayOf

/**
 * 定义全局异常
 */
val UniErrorSubject: String = "uts-api";
/**
 * Builds the code-to-message map from two-element arrays, each holding a key then a value; myApi's
 * failure path uses code 9010001, which is one of these keys.
 */
val MyAPIErrors: Map<Number, String> = Map<Number, String>(utsArrayOf(
    utsArrayOf(9010001, "custom error mseeage1"),
    utsArrayOf(9010002, "custom error mseeage2")
));

/**
 * 自定义异步API
 */
val myApi = fun(options: MyApiOptions) {
    // 模拟返回结果
    if (options.paramA) {
        // 成功
        val res = MyApiResult(85, true, "some message");
        // 回调成功或完成
        options.success?.invoke(res);
        // complete runs after success and receives the same result object, so a caller that
        // registers both gets two calls with one value.
        options.complete?.invoke(res);
    } else {
        // 失败
        val err = MyApiFailImpl(9010001);
        // 回调失败或完成
        options.fail?.invoke(err);
        // On this path complete receives the error object rather than a result, which is why
        // myApiByJs types its parameter as Any.
        options.complete?.invoke(err);
    }
}

/**
 * 自定义同步API
 */
val myApiSync = fun(paramA: Boolean): MyApiResult {
    // Returns a fixed result whose only varying field is paramA, e.g. myApiSync(false) yields
    // MyApiResult(85, false, "some message"); nothing is checked or thrown.
    return MyApiResult(85, paramA, "some message");
}

// 客户端ID
var globalClientId = "";
/**
 * 用于初始化BJCA SDK
 */
fun ywxStartWithClientId(clientId: String, type: Number, success: () -> Unit) {
    // Unlike the other SDK wrappers this one has no try/catch, so an exception from getInstance or
    // setServerUrl propagates to the caller and success is not called.
    val sdk_env = BJCASDK.getInstance();
    // Server choice: type 1 selects EnvType.INTEGRATE, and any other value, such as 0 or 2, keeps
    // EnvType.PUBLIC.
    var selectedServerType = EnvType.PUBLIC;
    // 设置证书服务器地址
    if(type == 1) {
        selectedServerType = EnvType.INTEGRATE;
    }
    // Every later ywx call reads this field, and calling this function again overwrites it for all
    // subsequent calls.
    globalClientId = clientId;
    val sc = sdk_env.setServerUrl(selectedServerType);
    console.log(sc)
    // success takes no arguments and the value returned by setServerUrl is only logged, so the
    // caller cannot see what that call returned.
    success()
}

/**
 * 证书下载方法
 */
fun ywxCertDownWithPhone(phone: String, success: (sc: String) -> Unit) {
    // Callback-style pattern shared by the wrappers down to ywxStopSignAuto: the SDK call gets a
    // trailing lambda that logs the SDK's string and forwards it to success, while the catch only
    // logs.
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用证书下载接口
        sdk_env.certDown(UTSAndroid.uniActivity, globalClientId, phone) { sc ->
            console.log(sc);
            // The string is forwarded unparsed, so interpreting it is left to the caller.
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 证书更新方法
 */
fun ywxCertUpdate(success: (sc: String) -> Unit) {
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用证书更新接口
        sdk_env.certUpdate(UTSAndroid.uniActivity, globalClientId) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 重置证书PIN方法
 */
fun ywxCertResetPin(success: (sc: String) -> Unit) {
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用重置证书PIN接口
        sdk_env.certResetPin(UTSAndroid.uniActivity, globalClientId) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 打开证书管理界面
 */
fun ywxShowCertActivity(success: (sc: String) -> Unit) {
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用证书管理接口
        sdk_env.showCertActivity(UTSAndroid.uniActivity, globalClientId) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 印章制作界面
 */
fun ywxDrawStamp(success: (sc: String) -> Unit) {
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用印章制作接口
        sdk_env.drawStamp(UTSAndroid.uniActivity, globalClientId) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 印章签署方法
 */
fun ywxSign(uniqueIdList: UTSArray<String>, success: (sc: String) -> Unit) {

    // uniqueIdList goes straight to the SDK; an empty list is not rejected here.
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用印章签署接口
        sdk_env.sign(UTSAndroid.uniActivity, globalClientId, uniqueIdList) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 免PIN设置方法
 */
fun ywxKeepPin(keepDay: Int, success: (sc: String) -> Unit) {
    // keepDay is forwarded without a range check, so any Int, including zero or a negative value,
    // reaches the SDK.
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用设置免pin接口
        sdk_env.keepPin(UTSAndroid.uniActivity, globalClientId, keepDay) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 获取证书数字信息
 */
fun ywxGetUserInfo(success: (sc: String) -> Unit) {
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用获取证书数字信息接口
        sdk_env.getUserInfo(UTSAndroid.uniActivity, globalClientId) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 自动签章方法
 */
fun ywxSignForSignAuto(sysTag: String, success: (sc: String) -> Unit) {
    // sysTag is passed through exactly as given, as it is in ywxStopSignAuto.
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用自动签章接口
        sdk_env.signForSignAuto(UTSAndroid.uniActivity, globalClientId, sysTag) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 二维码签章
 */
fun ywxQrDispose(qrText: String, success: (sc: String) -> Unit) {
    // qrText is handed to the SDK unchanged, with no validation here.
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用二维码签章
        sdk_env.qrDispose(UTSAndroid.uniActivity, globalClientId, qrText) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 自动签章信息查询
 */
fun ywxSignAutoInfo(success: (sc: String) -> Unit) {
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用自动签章信息查询
        sdk_env.signAutoInfo(UTSAndroid.uniActivity, globalClientId) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 自动签章关闭方法
 */
fun ywxStopSignAuto(sysTag: String, success: (sc: String) -> Unit) {
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用自动签章关闭接口
        sdk_env.stopSignAuto(UTSAndroid.uniActivity, globalClientId, sysTag) { sc ->
            console.log(sc);
            success(sc);
        }
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 清除证书
 */
fun ywxClearCert(success: (sc: String) -> Unit) {
    // From here on the SDK methods return a value directly instead of taking a callback, so
    // success runs inside the try; an exception thrown by success itself is therefore also caught
    // and logged. clearCert receives only the activity, not globalClientId.
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用清除证书接口
        val sc = sdk_env.clearCert(UTSAndroid.uniActivity);
        success(sc);
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 判断证书是否存在
 */
fun ywxExistsCert(success: (sc: Boolean) -> Unit) {

    // A false result still calls success, but an exception calls nothing, so the caller cannot
    // tell an error apart from a call that never returns.
    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用判断证书是否存在接口
        success(sdk_env.existsCert(UTSAndroid.uniActivity));
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 获取openId
 */
fun ywxGetOpenId(success: (sc: String) -> Unit) {

    try {
        val sdk_env = BJCASDK.getInstance();
        // 调用获取openId接口
        val openId = sdk_env.getOpenId(UTSAndroid.uniActivity);
        success(openId);
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 获取用户印章
 */
fun ywxGetStampPic(success: (sc: String) -> Unit) {

    try {

        val sdk_env = BJCASDK.getInstance();
        // 调用获取用户印章接口
        val imgBase64 = sdk_env.getStampPic(UTSAndroid.uniActivity);
        success(imgBase64);
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 判断免pin是否开启
 */
fun ywxIsPinExempt(success: (sc: Boolean) -> Unit) {

    try {

        val sdk_env = BJCASDK.getInstance();
        // 调用判断免pin是否开启接口
        success(sdk_env.isPinExempt(UTSAndroid.uniActivity));
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 清除pin
 */
fun ywxClearPin(success: (sc: Boolean) -> Unit) {
    try {

        val sdk_env = BJCASDK.getInstance();
        // 清除pin接口
        success(sdk_env.clearPin(UTSAndroid.uniActivity));
    } catch (e: Throwable) {
        console.log(e);
    }
}

/**
 * 获取CA版本号
 */
fun ywxGetVersion(success: (sc: String) -> Unit) {

    try {

        val sdk_env = BJCASDK.getInstance();
        // 获取CA版本号接口
        val version = sdk_env.version;
        success(version);
    } catch (e: Throwable) {
        console.log(e);
    }
}

// 以下为供 JS 调用的包装方法，将 UTSCallback 转为 Kotlin 函数类型
fun myApiByJs(options: MyApiOptionsJSONObject) {
    // The lambdas passed to myApi are always non-null, and each uses ?.invoke on the matching JS
    // callback, so an omitted JS callback makes that step a no-op.
    myApi(MyApiOptions(options.paramA, fun(res: MyApiResult) {
        options.success?.invoke(res);
    }, fun(res: MyApiFail) {
        options.fail?.invoke(res);
    }, fun(res: Any) {
        options.complete?.invoke(res);
    }));
}

fun myApiSyncByJs(paramA: Boolean): MyApiResult {
    // No adaptation is needed because the result is returned directly rather than through a
    // callback.
    return myApiSync(paramA);
}

fun ywxStartWithClientIdByJs(clientId: String, type: Number, success: UTSCallback) {
    // The JS success callback is invoked with no arguments, matching the zero-argument Kotlin
    // callback.
    ywxStartWithClientId(clientId, type, fun() {
        success.invoke();
    });
}

fun ywxCertDownWithPhoneByJs(phone: String, success: UTSCallback) {
    ywxCertDownWithPhone(phone, fun(res: String) {
        // Pattern for the remaining ByJs wrappers: the inner result is forwarded as the single
        // argument, and since the inner function catches errors, the JS callback is simply never
        // invoked on failure.
        success.invoke(res);
    });
}

fun ywxCertUpdateByJs(success: UTSCallback) {
    ywxCertUpdate(fun(res: String) {
        success.invoke(res);
    });
}

fun ywxCertResetPinByJs(success: UTSCallback) {
    ywxCertResetPin(fun(res: String) {
        success.invoke(res);
    });
}

fun ywxShowCertActivityByJs(success: UTSCallback) {
    ywxShowCertActivity(fun(res: String) {
        success.invoke(res);
    });
}

fun ywxDrawStampByJs(success: UTSCallback) {
    ywxDrawStamp(fun(res: String) {
        success.invoke(res);
    });
}

fun ywxSignByJs(uniqueIdList: UTSArray<String>, success: UTSCallback) {
    ywxSign(uniqueIdList, fun(res: String) {
        success.invoke(res);
    });
}

fun ywxKeepPinByJs(keepDay: Int, success: UTSCallback) {
    ywxKeepPin(keepDay, fun(res: String) {
        success.invoke(res);
    });
}

fun ywxGetUserInfoByJs(success: UTSCallback) {
    ywxGetUserInfo(fun(res: String) {
        success.invoke(res);
    });
}

fun ywxSignForSignAutoByJs(sysTag: String, success: UTSCallback) {
    ywxSignForSignAuto(sysTag, fun(res: String) {
        success.invoke(res);
    });
}

fun ywxQrDisposeByJs(qrText: String, success: UTSCallback) {
    ywxQrDispose(qrText, fun(res: String) {
        success.invoke(res);
    });
}

fun ywxSignAutoInfoByJs(success: UTSCallback) {
    ywxSignAutoInfo(fun(res: String) {
        success.invoke(res);
    });
}

fun ywxStopSignAutoByJs(sysTag: String, success: UTSCallback) {
    ywxStopSignAuto(sysTag, fun(res: String) {
        success.invoke(res);
    });
}

fun ywxClearCertByJs(success: UTSCallback) {
    ywxClearCert(fun(res: String) {
        success.invoke(res);
    });
}

fun ywxExistsCertByJs(success: UTSCallback) {
    ywxExistsCert(fun(res: Boolean) {
        // Boolean results, here and in ywxIsPinExemptByJs and ywxClearPinByJs, reach JS as a
        // boolean argument rather than a string.
        success.invoke(res);
    });
}

fun ywxGetOpenIdByJs(success: UTSCallback) {
    ywxGetOpenId(fun(res: String) {
        success.invoke(res);
    });
}

fun ywxGetStampPicByJs(success: UTSCallback) {
    ywxGetStampPic(fun(res: String) {
        success.invoke(res);
    });
}

fun ywxIsPinExemptByJs(success: UTSCallback) {
    ywxIsPinExempt(fun(res: Boolean) {
        success.invoke(res);
    });
}

fun ywxClearPinByJs(success: UTSCallback) {
    ywxClearPin(fun(res: Boolean) {
        success.invoke(res);
    });
}

fun ywxGetVersionByJs(success: UTSCallback) {
    ywxGetVersion(fun(res: String) {
        success.invoke(res);
    });
}
