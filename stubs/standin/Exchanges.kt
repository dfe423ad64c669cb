// Helpers of the server stand-ins in this folder (PayServer, WeChatServer).
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** An HTTPS server on port with the certificate in the PKCS12 key store at keystorePath. */
fun httpsServer(port: Int, keystorePath: String, password: String): HttpsServer {
    val keys = KeyStore.getInstance("PKCS12")
    FileInputStream(keystorePath).use { keys.load(it, password.toCharArray()) }
    val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
    factory.init(keys, password.toCharArray())
    return HttpsServer.create(InetSocketAddress(port), 0).apply {
        httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(factory.keyManagers, null, null) })
    }
}

/** The query's or the urlencoded form body's fields. */
internal fun HttpExchange.fields(): Map<String, String> {
    val text = if (requestMethod == "POST") requestBody.use { String(it.readBytes()) } else requestURI.rawQuery ?: ""
    return text.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }
}

fun HttpExchange.send(type: String, bytes: ByteArray) {
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(200, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

internal fun HttpExchange.sendJson(value: Any) = send("application/json; charset=utf-8", Gson().toJson(value).toByteArray())
