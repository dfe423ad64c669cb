package cn.peltevex.efish.wxpay.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.peltevex.efish.activity.AccountActivity
import okhttp3.Request
import org.greenrobot.eventbus.EventBus

object LoginUtil {
    /**
     * Runs on a worker thread: asks WeChat's sns/auth whether the saved token still holds; when it
     * doesn't, the saved login is cleared and "intvip" is posted on the main thread.
     */
    @JvmStatic
    fun isExpireAccessToken(context: Context, token: String, openid: String) {
        try {
            val request = Request.Builder()
                .url("https://api.weixin.qq.com/sns/auth?access_token=$token&openid=$openid").build()
            val answer = fetchJson(request)
            if (answer.optInt("errcode", -1) != 0) {
                AccountActivity.clearLogin(context)
                Handler(Looper.getMainLooper()).post { EventBus.getDefault().post("intvip") }
            }
        } catch (e: Exception) {
            Log.w("LoginUtil", "token check failed", e)
        }
    }
}
