// Stand-in for HTTPCaller of com.ansen.http:okhttpencapsulation (not served here): a real GET over
// OkHttp, the JSON answer turned into the given class by Gson, the callback on the main thread.
package com.ansen.http.net

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ansen.http.entity.HttpConfig
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class HTTPCaller private constructor() {
    private var config = HttpConfig()
    private val client = OkHttpClient()

    fun setHttpConfig(config: HttpConfig) {
        this.config = config
    }

    /** A failed request or an unreadable answer is logged and gets no callback. */
    fun <T> get(clazz: Class<T>, url: String, header: Map<String, String>?, callback: RequestDataCallback<T>) {
        val httpUrl = url.toHttpUrl().newBuilder()
        config.commonFields.forEach { (key, value) -> httpUrl.addQueryParameter(key, value) }
        val request = Request.Builder().url(httpUrl.build())
        header?.forEach { (key, value) -> request.header(key, value) }
        if (config.agent) request.header("User-Agent", "HTTPCaller/Android")
        if (config.debug) Log.d(config.tagName, "GET ${url.substringBefore('?')}")
        val main = Handler(Looper.getMainLooper())
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(config.tagName, "GET failed", e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val obj = Gson().fromJson(response.use { it.body!!.string() }, clazz)
                    main.post { callback.dataCallback(obj) }
                } catch (e: Exception) {
                    Log.w(config.tagName, "unreadable answer", e)
                }
            }
        })
    }

    companion object {
        private val instance = HTTPCaller()

        @JvmStatic
        fun getInstance() = instance
    }
}
