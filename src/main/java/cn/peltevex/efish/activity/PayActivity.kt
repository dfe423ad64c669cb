/*
 * Lets the user pick one of three plans by card, showing its price from PLANS, and on pay asks the
 * pay server's /createorder for a new order of that plan for Constant.OPENID. The server's JSON
 * fields fill a WeChat PayReq, which the app's registered WeChat API sends. WeChat's result comes
 * back through EventBus to onPayEvent, and a successful pay result starts VipCheckUtil.getorder on
 * a new thread to refresh the stored orders and the VIP state. Registering in onCreate and
 * unregistering in onDestroy bound the time in which this activity gets those events.
 */
package cn.peltevex.efish.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import cn.peltevex.efish.MainApp
import cn.peltevex.efish.R
import cn.peltevex.efish.wxpay.Constant
import cn.peltevex.efish.wxpay.bean.WeiXin
import cn.peltevex.efish.wxpay.utils.VipCheckUtil
import com.kongzue.dialogx.dialogs.PopTip
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * VIP plans: the chosen one is paid through WeChat Pay with the prepay data that the pay server
 * gives for a new order; WeChat's answer comes back as a type-3 WeiXin event.
 */
class PayActivity : AppCompatActivity() {
    /**
     * Maps each plan card's view id to the plan type that PLANS and the server use; both the click
     * wiring and choose loop over it.
     */
    private val cards = mapOf(R.id.cd_day to "day", R.id.cd_month to "month", R.id.cd_year to "year")

    /**
     * Starts as "month", so that card is marked before any tap; pay sends whatever this holds.
     */
    private var plan = "month"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package)
        EventBus.getDefault().register(this)
        for ((id, name) in cards) findViewById<CardView>(id).setOnClickListener { choose(name) }
        findViewById<CardView>(R.id.cd_pay).setOnClickListener { pay() }
        // Applies the starting highlight and price.
        choose(plan)
    }

    private fun choose(name: String) {
        plan = name
        for ((id, card) in cards) {
            // Every card is repainted, so exactly the chosen one shows the theme color.
            findViewById<CardView>(id).setCardBackgroundColor(getColor(if (card == name) R.color.theme else R.color.white))
        }
        // getValue throws for a name PLANS lacks; names come only from cards, whose values are all
        // PLANS keys. For "year" this shows "¥88.00".
        findViewById<TextView>(R.id.tv_final_price).text = "¥" + PLANS.getValue(name).second
    }

    private fun pay() {
        val api = (application as MainApp).wxapi
        // Login is checked before WeChat is, so a logged-out user sees only the login tip.
        if (!MainApp.ISLOGIN) {
            PopTip.show("请先登录").iconWarning()
            return
        }
        if (!api.isWXAppInstalled) {
            PopTip.show("请先安装微信").iconError()
            return
        }
        // The server gets only openId and the plan type; the price it charges is not sent from
        // here.
        OkGo.post<String>(VipCheckUtil.PAY_SERVER + "/createorder")
            .params("openId", Constant.OPENID)
            .params("type", plan)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    // The server's lowercase field names are copied one to one into the PayReq
                    // fields that WeChat expects.
                    val order = JSONObject(response.body())
                    val req = PayReq()
                    req.appId = order.getString("appid")
                    req.partnerId = order.getString("partnerid")
                    req.prepayId = order.getString("prepayid")
                    req.packageValue = order.getString("package")
                    req.nonceStr = order.getString("noncestr")
                    req.timeStamp = order.getString("timestamp")
                    req.sign = order.getString("sign")
                    api.sendReq(req)
                }

                override fun onError(response: Response<String>) {
                    PopTip.show("下单失败，请稍后再试").iconError()
                }
            })
    }

    @Subscribe
    fun onPayEvent(event: WeiXin) {
        // Login and share answers (types 1 and 2) reach this subscriber too and are ignored.
        if (event.type != 3) return
        if (event.errCode == BaseResp.ErrCode.ERR_OK) {
            // getorder does network and database work, so it runs off the main thread and posts
            // its own results back on the main looper; the application context keeps the thread
            // from holding this activity.
            Thread { VipCheckUtil.getorder(applicationContext) }.start()
        } else {
            PopTip.show("未支付成功").iconError()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /** Plan name and price by the type that the pay server knows. */
        val PLANS = mapOf("day" to ("天卡" to "2.00"), "month" to ("月卡" to "18.00"), "year" to ("年卡" to "88.00"))
    }
}
