// Stand-in for OkGo's Response (com.lzy.net:okgo, not served here): the body of an answer.
package com.lzy.okgo.model

class Response<T>(private val body: T) {
    fun body(): T = body

    override fun toString() = "Response($body)"
}
