// Stand-in for OkGo's post request (com.lzy.net:okgo, not served here): a real form POST over OkHttp.
package com.lzy.okgo.request

import android.os.Handler
import android.os.Looper
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request

class PostRequest<T>(private val url: String) {
    private val form = FormBody.Builder()

    fun params(key: String, value: String?): PostRequest<T> {
        form.add(key, value ?: "")
        return this
    }

    /** Sends the form; the callback runs on the main thread, onError for a failure or an HTTP error. */
    fun execute(callback: StringCallback) {
        val main = Handler(Looper.getMainLooper())
        val request = Request.Builder().url(url).post(form.build()).build()
        OkGo.getInstance().client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback.onError(Response("")) }
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val ok = response.isSuccessful
                val body = response.use { it.body!!.string() }
                main.post { if (ok) callback.onSuccess(Response(body)) else callback.onError(Response(body)) }
            }
        })
    }
}
