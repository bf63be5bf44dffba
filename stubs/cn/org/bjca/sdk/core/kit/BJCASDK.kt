// Stand-in for the certificate authority's signing SDK, which no registry here serves: it keeps
// one device's certificate, stamp, PIN exemption and automatic signing in memory, with a key pair
// from java.security, instead of talking to the authority's servers and showing its screens.
// Each callback gets a JSON answer: "status" ("0" on success), "message" and, where any, "data".
package cn.org.bjca.sdk.core.kit

import cn.org.bjca.sdk.core.values.EnvType
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.util.Base64
import javax.imageio.ImageIO

class BJCASDK private constructor() {
    private class Cert(val phone: String, val openId: String, val env: EnvType, var keys: KeyPair)

    private var env = EnvType.PUBLIC
    private var cert: Cert? = null
    private var stamp: String? = null
    private var pinUntil = 0L
    private val signAuto = linkedSetOf<String>()

    val version = "1.0.0-stand-in"

    fun setServerUrl(env: EnvType): Boolean {
        this.env = env
        return true
    }

    fun certDown(activity: Any?, clientId: String, phone: String, callback: (String) -> Unit) {
        callback(when {
            clientId.isEmpty() -> NO_CLIENT
            phone.isEmpty() -> answer("1003", "empty phone")
            else -> {
                val digest = MessageDigest.getInstance("SHA-256").digest("$clientId:$phone".toByteArray())
                val openId = digest.take(16).joinToString("") { "%02x".format(it) }
                cert = Cert(phone, openId, env, newKeys())
                answer("0", "certificate downloaded", mapOf("openId" to openId))
            }
        })
    }

    fun certUpdate(activity: Any?, clientId: String, callback: (String) -> Unit) =
        withCert(clientId, callback) {
            it.keys = newKeys()
            answer("0", "certificate updated", mapOf("openId" to it.openId))
        }

    fun certResetPin(activity: Any?, clientId: String, callback: (String) -> Unit) =
        withCert(clientId, callback) { answer("0", "PIN reset") }

    fun showCertActivity(activity: Any?, clientId: String, callback: (String) -> Unit) =
        getUserInfo(activity, clientId, callback)

    fun getUserInfo(activity: Any?, clientId: String, callback: (String) -> Unit) =
        withCert(clientId, callback) {
            answer("0", "certificate details", mapOf("phone" to it.phone, "openId" to it.openId, "env" to it.env.name))
        }

    fun drawStamp(activity: Any?, clientId: String, callback: (String) -> Unit) =
        withCert(clientId, callback) {
            val png = ByteArrayOutputStream()
            ImageIO.write(BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB), "png", png)
            stamp = Base64.getEncoder().encodeToString(png.toByteArray())
            answer("0", "stamp drawn")
        }

    fun sign(activity: Any?, clientId: String, uniqueIds: List<String?>, callback: (String) -> Unit) =
        withCert(clientId, callback) { c ->
            if (uniqueIds.isEmpty()) answer("1003", "empty list")
            else answer("0", "signed", uniqueIds.associateWith { signText(c, it.toString()) })
        }

    fun qrDispose(activity: Any?, clientId: String, qrText: String, callback: (String) -> Unit) =
        withCert(clientId, callback) {
            if (qrText.isEmpty()) answer("1003", "empty QR text")
            else answer("0", "signed", mapOf("signature" to signText(it, qrText)))
        }

    fun keepPin(activity: Any?, clientId: String, keepDay: Int, callback: (String) -> Unit) =
        withCert(clientId, callback) {
            if (keepDay <= 0) answer("1003", "keep days must be above 0")
            else {
                pinUntil = System.currentTimeMillis() + keepDay * 86_400_000L
                answer("0", "PIN exempt for $keepDay days")
            }
        }

    fun signForSignAuto(activity: Any?, clientId: String, sysTag: String, callback: (String) -> Unit) =
        withCert(clientId, callback) {
            if (sysTag.isEmpty()) answer("1003", "empty sysTag")
            else {
                signAuto += sysTag
                answer("0", "automatic signing on for $sysTag")
            }
        }

    fun signAutoInfo(activity: Any?, clientId: String, callback: (String) -> Unit) =
        withCert(clientId, callback) { answer("0", "automatic signing", signAuto.toList()) }

    fun stopSignAuto(activity: Any?, clientId: String, sysTag: String, callback: (String) -> Unit) =
        withCert(clientId, callback) {
            if (signAuto.remove(sysTag)) answer("0", "automatic signing off for $sysTag")
            else answer("1004", "automatic signing is not on for $sysTag")
        }

    fun clearCert(activity: Any?): String {
        cert = null
        stamp = null
        pinUntil = 0L
        signAuto.clear()
        return answer("0", "certificate cleared")
    }

    fun existsCert(activity: Any?): Boolean = cert != null

    fun getOpenId(activity: Any?): String = cert?.openId ?: ""

    fun getStampPic(activity: Any?): String = stamp ?: ""

    fun isPinExempt(activity: Any?): Boolean = cert != null && System.currentTimeMillis() < pinUntil

    fun clearPin(activity: Any?): Boolean {
        pinUntil = 0L
        return true
    }

    private fun withCert(clientId: String, callback: (String) -> Unit, work: (Cert) -> String) {
        val held = cert
        callback(if (clientId.isEmpty()) NO_CLIENT else if (held == null) answer("1002", "no certificate") else work(held))
    }

    private fun newKeys(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    private fun signText(c: Cert, text: String): String = Signature.getInstance("SHA256withRSA").run {
        initSign(c.keys.private)
        update(text.toByteArray())
        Base64.getEncoder().encodeToString(sign())
    }

    companion object {
        private val instance = BJCASDK()
        private val NO_CLIENT = answer("1001", "no client ID: start the SDK first")

        @JvmStatic
        fun getInstance(): BJCASDK = instance

        private fun answer(status: String, message: String, data: Any? = null): String {
            fun enc(v: Any?): String = when (v) {
                null -> "null"
                is String -> "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                is Map<*, *> -> v.entries.joinToString(",", "{", "}") { enc("${it.key}") + ":" + enc(it.value) }
                is Iterable<*> -> v.joinToString(",", "[", "]") { enc(it) }
                else -> v.toString()
            }
            return enc(mapOf("status" to status, "message" to message, "data" to data).filterValues { it != null })
        }
    }
}
