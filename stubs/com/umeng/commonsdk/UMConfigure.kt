// Stand-in for Umeng's UMConfigure (com.umeng.umsdk, an analytics service, not served here).
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {
        Log.d("UMConfigure", "analytics stand-in, channel $channel")
    }
}
