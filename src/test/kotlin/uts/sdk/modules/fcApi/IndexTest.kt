/*
 * Tests the plug-in's ...ByJs functions through one recording UTSCallback. call() runs a single
 * function and insists that its callback fires exactly once, then returns the single argument it
 * got. field() pulls a string value out of the JSON answer. Certificate state outlives each call,
 * so every test starts by clearing it. Most tests then start the SDK and download a certificate
 * before checking how later calls see that state.
 */
package uts.sdk.modules.fcApi

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.utsArrayOf
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class IndexTest {
    private val got = mutableListOf<Any?>()
    /**
     * singleOrNull() records null when the callback gets no argument or several, so those cases
     * look the same as a callback passing null.
     */
    private val page = UTSCallback { args -> got.add(args.singleOrNull()) }

    /** Makes a call through the page's callback, which must be called once, and returns what it gets. */
    private fun call(byJs: (UTSCallback) -> Unit): Any? {
        got.clear()
        byJs(page)
        // single() throws, failing the test, if the callback ran zero or several times. A function
        // that answers only later would therefore fail here.
        return got.single()
    }

    /**
     * Matches only string-valued pairs without escaped quotes, and the first match wins. For
     * example, {"status":"1003",...} gives "1003". A missing field throws at !!, and an answer
     * that is not a String throws at the cast.
     */
    private fun field(json: Any?, name: String) = Regex("\"$name\":\"([^\"]*)\"").find(json as String)!!.groupValues[1]

    /**
     * Type 0 is the default. The test below shows that 1 leads to INTEGRATE and 2 to PUBLIC.
     */
    private fun downloadCert(type: Int = 0) {
        call { ywxStartWithClientIdByJs("client-1", type, it) }
        call { ywxCertDownWithPhoneByJs("13800000000", it) }
    }

    @BeforeTest
    fun clear() {
        call { ywxClearCertByJs(it) }
    }

    @Test
    fun myApiCallsSuccessOrFailThenComplete() {
        val seen = mutableListOf<String>()
        fun cb(tag: String) = UTSCallback { args -> seen.add("$tag ${args.single()}") }
        myApiByJs(MyApiOptionsJSONObject(true, cb("success"), cb("fail"), cb("complete")))
        // Success and complete each receive the same result, which is compared through the data
        // class's toString.
        assertEquals(listOf("success", "complete").map { "$it MyApiResult(fieldA=85, fieldB=true, fieldC=some message)" }, seen)

        seen.clear()
        var err: MyApiFail? = null
        myApiByJs(MyApiOptionsJSONObject(false, cb("success"), UTSCallback { args -> err = args[0] as MyApiFail; seen.add("fail") }, cb("complete")))
        assertEquals("fail", seen[0])
        assertTrue(seen[1].startsWith("complete"))
        // errCode must be an Int 9010001 for this list equality to hold.
        assertEquals(listOf<Any>("uts-api", 9010001, "custom error mseeage1"), listOf(err!!.errSubject, err!!.errCode, err!!.errMsg))
    }

    @Test
    fun myApiSyncEchoesParamA() {
        assertEquals(MyApiResult(85, false, "some message"), myApiSyncByJs(false))
    }

    @Test
    fun startSelectsEnvironmentByType() {
        // Starting answers with null rather than a JSON string.
        assertEquals(null, call { ywxStartWithClientIdByJs("client-1", 1, it) })
        call { ywxCertDownWithPhoneByJs("13800000000", it) }
        // The environment is stored with the certificate at download, so the certificate fetched
        // after starting with type 1 reports INTEGRATE.
        assertEquals("INTEGRATE", field(call { ywxGetUserInfoByJs(it) }, "env"))
        downloadCert(2)
        assertEquals("PUBLIC", field(call { ywxShowCertActivityByJs(it) }, "env"))
    }

    @Test
    fun downloadedCertificateIsHeld() {
        downloadCert()
        assertEquals(true, call { ywxExistsCertByJs(it) })
        val openId = call { ywxGetOpenIdByJs(it) }
        val info = call { ywxGetUserInfoByJs(it) }
        assertEquals(openId, field(info, "openId"))
        assertEquals("13800000000", field(info, "phone"))
        assertEquals(info, call { ywxShowCertActivityByJs(it) })
    }

    @Test
    fun updateRenewsKeyAndPinResetAnswers() {
        downloadCert()
        // SHA256withRSA signatures are deterministic for one key. A different signature for the
        // same text after the update therefore shows that the key was replaced.
        val before = field(call { ywxQrDisposeByJs("text", it) }, "signature")
        assertEquals("0", field(call { ywxCertUpdateByJs(it) }, "status"))
        assertNotEquals(before, field(call { ywxQrDisposeByJs("text", it) }, "signature"))
        assertEquals("0", field(call { ywxCertResetPinByJs(it) }, "status"))
    }

    @Test
    fun drawnStampIsReturnedAsPng() {
        downloadCert()
        // An empty string before any stamp is drawn.
        assertEquals("", call { ywxGetStampPicByJs(it) })
        call { ywxDrawStampByJs(it) }
        val png = Base64.getDecoder().decode(call { ywxGetStampPicByJs(it) } as String)
        // ImageIO.read returns null for bytes it cannot decode, so a non-null image proves the
        // Base64 text is a readable image.
        assertTrue(ImageIO.read(png.inputStream()) != null)
    }

    @Test
    fun signsEachIdAndQrTextWithOneKey() {
        downloadCert()
        val signed = call { ywxSignByJs(utsArrayOf("doc-1", "doc-2"), it) }
        assertNotEquals(field(signed, "doc-1"), field(signed, "doc-2"))
        // The ids and the QR text are signed with the same key, so signing "doc-1" either way
        // gives the same signature.
        assertEquals(field(signed, "doc-1"), field(call { ywxQrDisposeByJs("doc-1", it) }, "signature"))
        assertEquals("1003", field(call { ywxSignByJs(utsArrayOf(), it) }, "status"))
    }

    @Test
    fun pinExemptionOnToldAndOff() {
        downloadCert()
        // Zero days is refused with status 1003, and the exemption stays off.
        assertEquals("1003", field(call { ywxKeepPinByJs(0, it) }, "status"))
        assertEquals(false, call { ywxIsPinExemptByJs(it) })
        call { ywxKeepPinByJs(7, it) }
        assertEquals(true, call { ywxIsPinExemptByJs(it) })
        // clearPin answers true and ends the exemption.
        assertEquals(true, call { ywxClearPinByJs(it) })
        assertEquals(false, call { ywxIsPinExemptByJs(it) })
    }

    @Test
    fun automaticSigningOnListedAndOff() {
        downloadCert()
        call { ywxSignForSignAutoByJs("sys-a", it) }
        // The data of the answer is a JSON array of the sys tags that have automatic signing on.
        assertTrue((call { ywxSignAutoInfoByJs(it) } as String).contains("[\"sys-a\"]"))
        assertEquals("0", field(call { ywxStopSignAutoByJs("sys-a", it) }, "status"))
        assertTrue((call { ywxSignAutoInfoByJs(it) } as String).contains("[]"))
        // Stopping a tag that is already off gives status 1004.
        assertEquals("1004", field(call { ywxStopSignAutoByJs("sys-a", it) }, "status"))
    }

    @Test
    fun clearedCertificateIsGone() {
        downloadCert()
        call { ywxClearCertByJs(it) }
        assertEquals(false, call { ywxExistsCertByJs(it) })
        // Once the certificate is cleared, the open ID is empty and user info answers status 1002.
        assertEquals("", call { ywxGetOpenIdByJs(it) })
        assertEquals("1002", field(call { ywxGetUserInfoByJs(it) }, "status"))
    }

    @Test
    fun versionIsAnswered() {
        assertTrue((call { ywxGetVersionByJs(it) } as String).isNotEmpty())
    }

    @Test
    fun emptyClientIdIsRefused() {
        call { ywxStartWithClientIdByJs("", 0, it) }
        // After starting with an empty client ID, downloading is refused with status 1001 and no
        // certificate is kept.
        assertEquals("1001", field(call { ywxCertDownWithPhoneByJs("13800000000", it) }, "status"))
        assertFalse(call { ywxExistsCertByJs(it) } as Boolean)
    }
}
