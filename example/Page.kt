// Plays the uni-app page's part: reads one call a line from standard input (the function's name
// without "ByJs", then its arguments), calls its ...ByJs function and prints what it gets back.
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.utsArrayOf
import uts.sdk.modules.fcApi.*

fun printer(label: String) = UTSCallback { args ->
    println("$label: " + args.joinToString(" ") { if (it is MyApiFail) "${it.errSubject} ${it.errCode} ${it.errMsg}" else "$it" })
}

/**
 * Reads commands until standard input ends; blank lines are skipped, and a name that is not listed
 * prints "unknown call".
 */
fun main() {
    for (line in generateSequence(::readLine)) {
        // Splitting on runs of whitespace turns "ywxSign doc-1 doc-2" into ["ywxSign", "doc-1",
        // "doc-2"]. A blank line gives [""], so the name is "" and the first branch does nothing.
        val words = line.trim().split(Regex("\\s+"))
        val name = words[0]
        // With no argument this is "", which toBoolean() reads as false. ywxKeepPin needs a number
        // here, because toInt() throws on "". ywxStartWithClientId also needs a third word,
        // because words[2] throws without one.
        val arg = words.getOrElse(1) { "" }
        // One printer, labelled with the call's name, serves every single-callback call. myApi
        // gets three printers, labelled success, fail and complete.
        val print = printer(name)
        when (name) {
            "" -> {}
            "myApi" -> myApiByJs(MyApiOptionsJSONObject(arg.toBoolean(), printer("$name success"), printer("$name fail"), printer("$name complete")))
            "myApiSync" -> println("$name: ${myApiSyncByJs(arg.toBoolean())}")
            "ywxStartWithClientId" -> ywxStartWithClientIdByJs(arg, words[2].toInt(), print)
            "ywxCertDownWithPhone" -> ywxCertDownWithPhoneByJs(arg, print)
            "ywxCertUpdate" -> ywxCertUpdateByJs(print)
            "ywxCertResetPin" -> ywxCertResetPinByJs(print)
            "ywxShowCertActivity" -> ywxShowCertActivityByJs(print)
            "ywxDrawStamp" -> ywxDrawStampByJs(print)
            "ywxSign" -> ywxSignByJs(utsArrayOf(*words.drop(1).toTypedArray()), print)
            "ywxKeepPin" -> ywxKeepPinByJs(arg.toInt(), print)
            "ywxGetUserInfo" -> ywxGetUserInfoByJs(print)
            "ywxSignForSignAuto" -> ywxSignForSignAutoByJs(arg, print)
            "ywxQrDispose" -> ywxQrDisposeByJs(arg, print)
            "ywxSignAutoInfo" -> ywxSignAutoInfoByJs(print)
            "ywxStopSignAuto" -> ywxStopSignAutoByJs(arg, print)
            "ywxClearCert" -> ywxClearCertByJs(print)
            "ywxExistsCert" -> ywxExistsCertByJs(print)
            "ywxGetOpenId" -> ywxGetOpenIdByJs(print)
            "ywxGetStampPic" -> ywxGetStampPicByJs(print)
            "ywxIsPinExempt" -> ywxIsPinExemptByJs(print)
            "ywxClearPin" -> ywxClearPinByJs(print)
            "ywxGetVersion" -> ywxGetVersionByJs(print)
            else -> println("unknown call: $name")
        }
    }
}
