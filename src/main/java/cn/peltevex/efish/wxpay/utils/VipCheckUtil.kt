package cn.peltevex.efish.wxpay.utils

import android.content.ContentValues
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.peltevex.efish.MainApp
import cn.peltevex.efish.privacyview.SPUtil
import cn.peltevex.efish.wxpay.Constant
import cn.peltevex.efish.wxpay.database.DBHelper
import com.kongzue.dialogx.dialogs.WaitDialog
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

private val client = OkHttpClient()

/** The JSON answer to request, over one client that the checks share. */
internal fun fetchJson(request: Request) = client.newCall(request).execute().use { JSONObject(it.body!!.string()) }

object VipCheckUtil {
    const val PAY_SERVER = "https://pay.example:8887"

    /**
     * Runs on a worker thread: keeps the pay server's orders of Constant.OPENID in "info" and sets
     * the VIP state from whether a paid order has not yet expired; then, on the main thread,
     * dismisses the WaitDialog and posts "isvip" (when VIP) and "islogin".
     */
    @JvmStatic
    fun getorder(context: Context) {
        if (MainApp.ISLOGIN) {
            try {
                val request = Request.Builder().url("$PAY_SERVER/getorder")
                    .post(FormBody.Builder().add("openId", Constant.OPENID).build()).build()
                val orders = fetchJson(request).getJSONArray("data")
                val now = System.currentTimeMillis()
                var vip = false
                val db = DBHelper(context).writableDatabase
                db.delete("info", null, null)
                for (i in 0 until orders.length()) {
                    val order = orders.getJSONObject(i)
                    val values = ContentValues()
                    for (key in listOf("orderId", "type", "price", "state")) values.put(key, order.getString(key))
                    for (key in listOf("payTime", "expireTime")) values.put(key, order.getLong(key))
                    db.insert("info", null, values)
                    vip = vip || order.getString("state") == "paid" && order.getLong("expireTime") > now
                }
                db.close()
                MainApp.ISVIP = vip
                SPUtil.put(context, "ISVIP", vip)
            } catch (e: Exception) {
                Log.w("VipCheckUtil", "order check failed", e)
            }
        }
        val vip = MainApp.ISVIP
        val login = MainApp.ISLOGIN
        Handler(Looper.getMainLooper()).post {
            WaitDialog.dismiss()
            if (vip) EventBus.getDefault().post("isvip")
            if (login) EventBus.getDefault().post("islogin")
        }
    }
}
