// Helpers of the server stand-ins in this folder (PayServer, WeChatServer).
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/** The query's or the urlencoded form body's fields. */
internal fun HttpExchange.fields(): Map<String, String> {
    val text = if (requestMethod == "POST") requestBody.use { String(it.readBytes()) } else requestURI.rawQuery ?: ""
    return text.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }
}

internal fun HttpExchange.send(type: String, bytes: ByteArray) {
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(200, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

internal fun HttpExchange.sendJson(value: Any) = send("application/json; charset=utf-8", Gson().toJson(value).toByteArray())
