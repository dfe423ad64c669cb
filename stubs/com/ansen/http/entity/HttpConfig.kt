// Stand-in for HttpConfig of com.ansen.http:okhttpencapsulation (not served here).
package com.ansen.http.entity

class HttpConfig {
    /** Sends a User-Agent of its own. */
    var agent = false

    /** Logs each request under tagName. */
    var debug = false

    var tagName = "HTTPCaller"

    /** Query fields sent with each request. */
    val commonFields = LinkedHashMap<String, String>()

    fun addCommonField(key: String, value: String) {
        commonFields[key] = value
    }
}
