package cn.peltevex.efish.wxapi

import android.app.Activity
import android.os.Bundle
import cn.peltevex.efish.MainApp
import cn.peltevex.efish.wxpay.bean.WeiXin
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * The screen that WeChat calls back: hands its intent to the SDK, which answers in onResp, and
 * posts the answer as a WeiXin event (1 login with its code, 2 share, 3 pay).
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MainApp).wxapi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        val type = when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> 1
            ConstantsAPI.COMMAND_PAY_BY_WX -> 3
            else -> 2
        }
        EventBus.getDefault().post(WeiXin(type, resp.errCode, (resp as? SendAuth.Resp)?.code ?: ""))
    }
}
