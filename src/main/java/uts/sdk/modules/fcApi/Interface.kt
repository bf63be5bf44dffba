/*
 * Declares the types that myApi takes and gives. MyApiOptions holds Kotlin function callbacks, and
 * MyApiOptionsJSONObject holds the page's UTSCallback objects. MyApiFailImpl builds its subject
 * and message from an error code.
 */
package uts.sdk.modules.fcApi

import io.dcloud.uts.UTSCallback

/**
 * myApi 的参数
 */
class MyApiOptions(
    var paramA: Boolean,
    var success: ((res: MyApiResult) -> Unit)? = null,
    var fail: ((res: MyApiFail) -> Unit)? = null,
    var complete: ((res: Any) -> Unit)? = null
)

/**
 * 页面传给 myApiByJs 的参数
 */
class MyApiOptionsJSONObject(
    var paramA: Boolean,
    var success: UTSCallback? = null,
    var fail: UTSCallback? = null,
    var complete: UTSCallback? = null
)

/**
 * myApi 的返回结果
 */
data class MyApiResult(var fieldA: Number, var fieldB: Boolean, var fieldC: String)

/**
 * myApi 的错误
 */
interface MyApiFail {
    val errSubject: String
    val errCode: Number
    val errMsg: String
}

class MyApiFailImpl(override val errCode: Number) : MyApiFail {
    override val errSubject: String = UniErrorSubject
    /**
     * If the lookup for this code gives null, the message is empty.
     */
    override val errMsg: String = MyAPIErrors[errCode] ?: ""
}
