// Stand-in for RequestDataCallback of com.ansen.http:okhttpencapsulation (not served here).
package com.ansen.http.net

interface RequestDataCallback<T> {
    fun dataCallback(obj: T)
}
