/*
 * Drives the account side of the app under Robolectric: the me page in MainActivity, plus
 * AccountActivity, PayActivity, CheckOrderActivity and TermActivity. It runs them against the
 * local HTTPS pay and WeChat servers held in Servers. Tests share state through SPUtil
 * preferences, the static flags on MainApp, Constant.OPENID, the DBHelper order table and
 * Servers.pay.orders, so each test first sets up what it needs, often with session(). Network
 * answers arrive on OkHttp threads and are posted to the main looper, so the tests wait with
 * waitFor, usually on the count of "islogin" strings in events.seen, before checking views or
 * flags.
 */
package cn.peltevex.efish

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cn.peltevex.efish.activity.AccountActivity
import cn.peltevex.efish.activity.CheckOrderActivity
import cn.peltevex.efish.activity.MainActivity
import cn.peltevex.efish.activity.PayActivity
import cn.peltevex.efish.privacyview.SPUtil
import cn.peltevex.efish.privacyview.TermActivity
import cn.peltevex.efish.wxapi.WXEntryActivity
import cn.peltevex.efish.wxpay.Constant
import cn.peltevex.efish.wxpay.bean.WeiXin
import cn.peltevex.efish.wxpay.database.DBHelper
import cn.peltevex.efish.wxpay.utils.LoginUtil
import cn.peltevex.efish.wxpay.utils.VipCheckUtil
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MeSideTest : AppTest() {
    private fun nickname(a: MainActivity) = text(a, R.id.tv_nickname)

    /**
     * Clicks the card and takes the intent it started from the shadow activity. It checks that the
     * intent names type, then launches type with that same intent so any extras reach it.
     */
    private fun <T : Activity> open(from: Activity, card: Int, type: Class<T>): T {
        click(from, card)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return launch(type, intent)
    }

    /** WeChat's login answer, as the SDK hands it to WXEntryActivity. */
    private fun answer(code: String) = launch(WXEntryActivity::class.java).onResp(SendAuth.Resp().also { it.code = code })

    /**
     * Counts "islogin" posts seen since this test began, because fresh() replaces the EventBus
     * default instance and registers this test's own Events.
     */
    private fun islogins() = events.seen.count { it == "islogin" }

    /**
     * Counts rows in the "info" table that the order check fills; use closes both the cursor and
     * the database.
     */
    private fun orderRows() = DBHelper(app).readableDatabase.use { it.query("info", null, null, null, null, null, null).use { c -> c.count } }

    /**
     * The cancel card shows a confirm MessageDialog only after the main looper runs, so idle()
     * comes before the newest running MessageDialog's positive button is pressed.
     */
    private fun confirmCancel(account: AccountActivity) {
        click(account, R.id.cd_cancel)
        idle()
        BaseDialog.getRunningDialogList().filterIsInstance<MessageDialog>().last().dialogImpl.btnSelectPositive.performClick()
    }

    @Test
    fun mePageShowsTheUserAndFollowsTheVipEvents() {
        // Before any saved login, the nickname shows the logged-out text.
        assertEquals("请先登录", nickname(launch(MainActivity::class.java)))
        val openId = session("阿弥")
        // A paid order makes the startup check mark this saved login as VIP.
        Servers.pay.createOrder(openId, "day").markPaid()
        val a = launch(MainActivity::class.java)
        // MainApp's startup token check ends with exactly one "islogin" post.
        waitFor { islogins() == 1 }
        assertEquals(View.INVISIBLE, a.findViewById<FrameLayout>(R.id.FL_me).visibility)
        // For a VIP the page shows the nickname with a "--VIP" suffix.
        assertEquals("阿弥--VIP", nickname(a))
        // The header image stops being the launcher icon once the /head/ download arrives.
        waitFor { image(a, R.id.iv_headerimage) != R.mipmap.ic_launcher }
        // "intvip" resets the page to the logged-out text and the launcher icon.
        EventBus.getDefault().post("intvip")
        assertEquals("请先登录", nickname(a))
        assertEquals(R.mipmap.ic_launcher, image(a, R.id.iv_headerimage))
        // The preferences are changed directly; with ISVIP false, the next "islogin" should show
        // the new name without the suffix.
        SPUtil.put(app, "NICKNAME", "新名")
        SPUtil.put(app, "ISVIP", false)
        EventBus.getDefault().post("islogin")
        idle()
        assertEquals("新名", nickname(a))
        // The header image loads while the page's view goes; the view that comes back gets the events.
        val me = a.supportFragmentManager.fragments[3]
        // This starts a header download, then detaches the page before it lands; the sleep lets
        // the download finish while the view is gone.
        EventBus.getDefault().post("islogin")
        a.supportFragmentManager.beginTransaction().detach(me).commitNow()
        Thread.sleep(1000)
        idle()
        a.supportFragmentManager.beginTransaction().attach(me).commitNow()
        SPUtil.put(app, "NICKNAME", "再来")
        EventBus.getDefault().post("islogin")
        // Asserted right after the post with no idle(), so the reattached page must update during
        // the post itself.
        assertEquals("再来", nickname(a))
    }

    @Test
    fun feedbackAndServiceCardsOpenTheirDialogs() {
        val a = launch(MainActivity::class.java)
        // Each card is paired with the message its AlertDialog must show; the latest dialog is the
        // one the click just opened.
        for ((card, message) in listOf(R.id.cd_feedback to "请发送邮件到 support@mail.example", R.id.cd_ser to "客服邮箱:support@mail.example")) {
            click(a, card)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)!!.text)
        }
    }

    @Test
    fun privacyAndTermsCardsOpenTheirDocuments() {
        val a = launch(MainActivity::class.java)
        // Each card opens TermActivity, whose content starts with the title and a newline; the
        // back icon finishes it.
        for ((card, title) in listOf(R.id.cd_pri to "隐私政策", R.id.cd_ter to "用户协议")) {
            val term = open(a, card, TermActivity::class.java)
            assertEquals(title, text(term, R.id.tv_title))
            assertTrue(text(term, R.id.tv_content).startsWith(title + "\n"))
            click(term, R.id.iv_webBack)
            assertTrue(term.isFinishing)
        }
    }

    @Test
    fun vipCardPaysThroughWeChatAndRefreshesVipFromThePayServer() {
        val pay = open(launch(MainActivity::class.java), R.id.cd_vip, PayActivity::class.java)
        // The pay screen starts on the plan priced 18.00 in the pay server's plans, and the day
        // card switches to 2.00.
        assertEquals("¥18.00", text(pay, R.id.tv_final_price))
        click(pay, R.id.cd_day)
        assertEquals("¥2.00", text(pay, R.id.tv_final_price))
        // Without a login, pay stops at the login tip.
        click(pay, R.id.cd_pay)
        assertEquals("请先登录", lastTip())
        // With a login, pay gets as far as the WeChat install check, which fails in this
        // environment.
        val order = Servers.pay.createOrder(session("付款人"), "day")
        click(pay, R.id.cd_pay)
        assertEquals("请先安装微信", lastTip())
        // The result with -2 gets the failure tip; the one with 0 makes the app recheck orders,
        // ending in one "islogin".
        EventBus.getDefault().post(WeiXin(3, -2, ""))
        assertEquals("未支付成功", lastTip())
        EventBus.getDefault().post(WeiXin(3, 0, ""))
        waitFor { islogins() == 1 }
        // The order is still unpaid, so the first recheck leaves ISVIP false.
        assertFalse(MainApp.ISVIP)
        // Once the order is paid, the second recheck sets ISVIP both in MainApp and in the saved
        // preferences.
        order.markPaid()
        EventBus.getDefault().post(WeiXin(3, 0, ""))
        waitFor { islogins() == 2 }
        assertTrue(MainApp.ISVIP && SPUtil[app, "ISVIP", false] as Boolean)
    }

    @Test
    fun weChatLoginGetsTokenAndUserAndChecksTheOrders() {
        val a = launch(MainActivity::class.java)
        val account = open(a, R.id.cd_account, AccountActivity::class.java)
        click(account, R.id.cd_login)
        assertEquals("请先安装微信", lastTip())
        // The authorized code is exchanged for a token and then user info; the nickname and a
        // non-empty token are saved.
        answer(Servers.wx.authorize("小鱼"))
        waitFor { islogins() == 1 }
        assertEquals("登录成功!", lastTip())
        assertEquals("小鱼", SPUtil[app, "NICKNAME", ""])
        assertNotEquals("", SPUtil[app, "TOKEN", ""])
        assertTrue(MainApp.ISLOGIN && !MainApp.ISLOGOUT)
        assertEquals("小鱼", nickname(a))
        click(account, R.id.cd_login)
        assertEquals("您已登录，无需重复登录", lastTip())
        // An unknown code makes the token endpoint answer errmsg "invalid code", which the app
        // shows as a tip.
        answer("bad-code")
        waitFor { lastTip() == "invalid code" }
    }

    @Test
    fun backFromTheAccountScreenHandsTheLoginToTheMePage() {
        val a = launch(MainActivity::class.java)
        click(a, R.id.cd_account)
        val request = shadowOf(a).nextStartedActivityForResult
        val account = launch(AccountActivity::class.java, request.intent)
        answer(Servers.wx.authorize("回来"))
        waitFor { islogins() == 1 }
        // "intvip" wipes the me page first, so the nickname can only come back through the result
        // that AccountActivity returns on back.
        EventBus.getDefault().post("intvip")
        click(account, R.id.iv_webBack)
        assertTrue(account.isFinishing)
        // Robolectric does not deliver activity results by itself; receiveResult hands the account
        // screen's code and intent to MainActivity.
        shadowOf(a).receiveResult(request.intent, shadowOf(account).resultCode, shadowOf(account).resultIntent)
        assertEquals("回来", nickname(a))
    }

    @Test
    fun logoutClearsTheLoginTheOrdersAndTheMePage() {
        val account = launch(AccountActivity::class.java)
        click(account, R.id.cd_logout)
        assertEquals("未登录", lastTip())
        Servers.pay.createOrder(session("退出者"), "day")
        val a = launch(MainActivity::class.java)
        waitFor { islogins() == 1 }
        // The startup check stored the one server order locally.
        assertEquals(1, orderRows())
        // Logout clears OPENID, sets ISLOGOUT, drops both flags, empties the order table and
        // resets the me page.
        click(account, R.id.cd_logout)
        assertEquals("已退出登录!", lastTip())
        assertEquals("", SPUtil[app, "OPENID", ""])
        assertTrue(SPUtil[app, "ISLOGOUT", false] as Boolean)
        assertFalse(MainApp.ISLOGIN || MainApp.ISVIP)
        assertEquals(0, orderRows())
        assertEquals("请先登录", nickname(a))
    }

    @Test
    fun cancelAccountAsksThenFollowsThePayServersAnswer() {
        val account = launch(AccountActivity::class.java)
        click(account, R.id.cd_cancel)
        assertEquals("未登录", lastTip())
        // The server answers 200 when it removed orders and 201 when there were none; both paths
        // must give the success tip and clear ISLOGIN. ISLOGIN is set again each round for that
        // reason.
        for ((openId, hasOrders) in listOf("o-cancel" to true, "o-none" to false)) {
            if (hasOrders) Servers.pay.createOrder(openId, "day")
            MainApp.ISLOGIN = true
            Constant.OPENID = openId
            confirmCancel(account)
            waitFor { !MainApp.ISLOGIN }
            assertEquals("注销成功!", lastTip())
            assertTrue(Servers.pay.orders.none { it.openId == openId })
        }
        // An empty OPENID makes the server answer 400, shown as the parameter error tip.
        MainApp.ISLOGIN = true
        Constant.OPENID = ""
        confirmCancel(account)
        waitFor { lastTip() == "参数错误!" }
        // An HTML page on the pay port and a server that does not answer both end in the failure
        // tip.
        Servers.errorPage {
            confirmCancel(account)
            waitFor { lastTip() == "注销失败，请稍后再试!" }
        }
        Servers.down {
            confirmCancel(account)
            waitFor { lastTip() == "注销失败，请稍后再试!" }
        }
        // None of the three failures cleared the login.
        assertTrue(MainApp.ISLOGIN)
    }

    @Test
    fun orderListShowsTheOrdersTheCheckKept() {
        val account = launch(AccountActivity::class.java)
        click(account, R.id.cd_orderlist)
        assertEquals("请先登录", lastTip())
        val openId = session("买家")
        // One paid year order and one unpaid day order; getorder copies them into the local table
        // before the list opens.
        Servers.pay.createOrder(openId, "year").markPaid()
        Servers.pay.createOrder(openId, "day")
        VipCheckUtil.getorder(app)
        val list = open(account, R.id.cd_orderlist, CheckOrderActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        val rows = (0 until list.childCount).map { i ->
            listOf(R.id.tv_title, R.id.tv_prices, R.id.tv_date).map { list.getChildAt(i).findViewById<TextView>(it).text.toString() }
        }
        assertEquals(2, rows.size)
        // The year row comes first, and its date field begins with the pay-time label; the unpaid
        // row shows the unpaid text where the date would be.
        assertEquals(listOf("年卡", "¥88.00"), rows[0].take(2))
        assertTrue(rows[0][2].startsWith("支付时间："))
        assertEquals(listOf("天卡", "¥2.00", "未支付"), rows[1])
    }

    @Test
    fun startWithASavedLoginChecksTheTokenAndTheOrders() {
        val openId = session("老用户")
        Servers.pay.createOrder(openId, "month").markPaid()
        val a = launch(MainActivity::class.java)
        waitFor { islogins() == 1 }
        assertTrue(MainApp.ISLOGIN && MainApp.ISVIP)
        assertEquals("老用户--VIP", nickname(a))
        // The WeChat server's /sns/auth rejects a token it never issued, so rerunning onCreate
        // clears the login, posts "intvip" and empties TOKEN.
        SPUtil.put(app, "TOKEN", "expired")
        app.onCreate()
        val b = launch(MainActivity::class.java)
        waitFor { "intvip" in events.seen }
        assertFalse(MainApp.ISLOGIN || MainApp.ISVIP)
        assertEquals("", SPUtil[app, "TOKEN", ""])
        assertEquals("请先登录", nickname(b))
    }

    @Test
    fun checksIgnoreExpiredOrdersAndKeepTheStateWhenTheServersCannotAnswer() {
        val openId = session("离线")
        val order = Servers.pay.createOrder(openId, "day")
        order.markPaid()
        // The order expires 1 ms before it was paid, so the check must not grant VIP even though
        // the row is stored.
        order.expireTime = order.payTime - 1
        VipCheckUtil.getorder(app)
        assertFalse(MainApp.ISVIP)
        assertEquals(1, orderRows())
        // ISVIP is forced true here, so the assertions below show that failed checks with both
        // servers down keep the flags, OPENID and the stored row.
        MainApp.ISVIP = true
        Servers.down {
            LoginUtil.isExpireAccessToken(app, "any", openId)
            VipCheckUtil.getorder(app)
        }
        idle()
        assertTrue(MainApp.ISLOGIN && MainApp.ISVIP)
        assertEquals(openId, SPUtil[app, "OPENID", ""])
        assertEquals(1, orderRows())
        // The whole test must have posted exactly these three strings, in this order.
        assertEquals(listOf("islogin", "isvip", "islogin"), events.seen)
    }
}
