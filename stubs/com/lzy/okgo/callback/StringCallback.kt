// Stand-in for OkGo's StringCallback (com.lzy.net:okgo, not served here).
package com.lzy.okgo.callback

import com.lzy.okgo.model.Response

abstract class StringCallback {
    abstract fun onSuccess(response: Response<String>)

    open fun onError(response: Response<String>) {}
}
