// Stand-in for Umeng's MobclickAgent (com.umeng.umsdk, an analytics service, not served here).
package com.umeng.analytics

import android.util.Log

object MobclickAgent {
    enum class PageMode { AUTO }

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        Log.d("MobclickAgent", "analytics stand-in, page mode $mode")
    }
}
