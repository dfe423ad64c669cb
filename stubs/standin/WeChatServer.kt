// Stand-in for WeChat's OAuth API at https://api.weixin.qq.com (a sign-in service, not rebuilt).
// Run by the tests on port 443 with the certificate in the key store at keystorePath; the JVM's
// hosts file points api.weixin.qq.com at this machine and its trust store holds that certificate.
package standin

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

class WeChatServer(keystorePath: String, password: String, port: Int = 443) {
    /** Codes not yet used, with the nickname of the user who authorized. */
    private val codes = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val nicknames = ConcurrentHashMap<String, String>()
    private val server = httpsServer(port, keystorePath, password)

    init {
        server.createContext("/sns/oauth2/access_token") { ex ->
            val nickname = ex.fields()["code"]?.let { codes.remove(it) }
            if (nickname == null) {
                ex.sendJson(mapOf("errcode" to 40029, "errmsg" to "invalid code"))
                return@createContext
            }
            val openid = "o" + UUID.nameUUIDFromBytes(nickname.toByteArray()).toString().replace("-", "")
            val token = UUID.randomUUID().toString().replace("-", "")
            tokens[token] = openid
            nicknames[openid] = nickname
            ex.sendJson(mapOf("access_token" to token, "expires_in" to 7200, "openid" to openid, "scope" to "snsapi_userinfo"))
        }
        server.createContext("/sns/userinfo") { ex ->
            val fields = ex.fields()
            val openid = fields["openid"]
            if (openid == null || tokens[fields["access_token"]] != openid) {
                ex.sendJson(mapOf("errcode" to 40001, "errmsg" to "invalid credential"))
                return@createContext
            }
            ex.sendJson(mapOf("openid" to openid, "nickname" to nicknames[openid], "headimgurl" to "https://api.weixin.qq.com/head/$openid.png"))
        }
        server.createContext("/sns/auth") { ex ->
            val fields = ex.fields()
            val valid = fields["openid"] != null && tokens[fields["access_token"]] == fields["openid"]
            ex.sendJson(if (valid) mapOf("errcode" to 0, "errmsg" to "ok") else mapOf("errcode" to 40001, "errmsg" to "invalid credential"))
        }
        server.createContext("/head/") { ex ->
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            val color = ex.requestURI.path.hashCode() or 0x404040
            for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, color)
            ex.send("image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
        }
        server.start()
    }

    /** What the WeChat app would do when the user agrees to log in: a one-time code for the app. */
    fun authorize(nickname: String): String {
        val code = UUID.randomUUID().toString().replace("-", "")
        codes[code] = nickname
        return code
    }

    fun stop() = server.stop(0)
}
