// Stand-in for OkGo (com.lzy.net:okgo, not served here): only the members the app calls, over OkHttp.
package com.lzy.okgo

import android.app.Application
import com.lzy.okgo.request.PostRequest
import okhttp3.OkHttpClient

class OkGo private constructor() {
    internal val client = OkHttpClient()

    fun init(app: Application): OkGo = this

    companion object {
        private val instance = OkGo()

        @JvmStatic
        fun getInstance() = instance

        /** A form POST to url. */
        @JvmStatic
        fun <T> post(url: String) = PostRequest<T>(url)
    }
}
