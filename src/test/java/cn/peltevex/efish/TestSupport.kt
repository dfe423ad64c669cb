package cn.peltevex.efish

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.peltevex.efish.activity.MainActivity
import cn.peltevex.efish.privacyview.SPUtil
import cn.peltevex.efish.wxpay.Constant
import com.kongzue.dialogx.dialogs.PopTip
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.PayServer
import standin.WeChatServer
import standin.httpsServer
import standin.send

/** The stand-ins of the pay server and of WeChat's OAuth API, started once. */
object Servers {
    private val keystore = System.getProperty("wx.keystore")
    var pay = payServer()
    var wx = weChat()

    private fun payServer() = PayServer(Constant.APP_ID, keystore, "changeit")

    private fun weChat() = WeChatServer(keystore, "changeit")

    /** Runs block while neither server answers. */
    fun down(block: () -> Unit) {
        pay.stop()
        wx.stop()
        try {
            block()
        } finally {
            pay = payServer()
            wx = weChat()
        }
    }

    /** Runs block while the pay server's address answers with an HTML error page. */
    fun errorPage(block: () -> Unit) = down {
        val page = httpsServer(8887, keystore, "changeit")
        page.createContext("/") { it.send("text/html", "<html>502 Bad Gateway</html>".toByteArray()) }
        page.start()
        try {
            block()
        } finally {
            page.stop(0)
        }
    }
}

/** Marks the order paid now for its plan's days, as WeChat Pay's report to the pay server would. */
fun PayServer.Order.markPaid() {
    state = "paid"
    payTime = System.currentTimeMillis()
    expireTime = payTime + TimeUnit.DAYS.toMillis(mapOf("day" to 1L, "month" to 30L, "year" to 365L).getValue(type))
}

/** Strings posted on EventBus, as MeFragment gets them. */
class Events {
    val seen = CopyOnWriteArrayList<String>()

    @Subscribe
    fun on(message: String) {
        seen.add(message)
    }
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: MainApp get() = RuntimeEnvironment.getApplication() as MainApp
    val players = CopyOnWriteArrayList<MediaPlayer>()
    val events = Events()

    @Before
    fun fresh() {
        // EventBus and PopTip keep static state; the activities of earlier tests are gone.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        EventBus.getDefault().register(events)
        popTips().clear()
        for (field in R.raw::class.java.fields) {
            ShadowMediaPlayer.addMediaInfo(source(field.getInt(null)), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    fun source(raw: Int): DataSource = DataSource.toDataSource("android.resource://cn.peltevex.efish/$raw")

    /** Waits until a player of the raw resource plays. */
    fun played(raw: Int) = waitFor {  players.any { shadowOf(it).dataSource == source(raw) && it.isPlaying } }

    fun prefs(): SharedPreferences = app.getSharedPreferences("data", Activity.MODE_PRIVATE)

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also {
            idle()
            // MainActivity fills the music list on a thread of its own.
            val a = it.get()
            if (a is MainActivity) waitFor { a.findViewById<RecyclerView>(R.id.rlv_music).adapter != null }
        }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T = start(type, intent).get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets time pass on the main looper, for layout and delayed work. */
    fun frame(millis: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    fun waitFor(condition: () -> Boolean) {
        var tries = 750
        while (!condition()) {
            check(tries-- > 0) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun popTips() =
        PopTip::class.java.getDeclaredField("popTipList").apply { isAccessible = true }.get(null) as MutableList<PopTip>? ?: ArrayList()

    fun lastTip() = popTips().last().message.toString()

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    fun image(a: Activity, id: Int) = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    fun tap(rv: RecyclerView, position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    fun touch(view: View) {
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
    }

    /** A login as the WeChat stand-in grants it, saved as the app saves one, and restored by MainApp. */
    fun session(nickname: String): String {
        val url = "https://api.weixin.qq.com/sns/oauth2/access_token?code=" + Servers.wx.authorize(nickname)
        val token = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { JSONObject(it.body!!.string()) }
        val openId = token.getString("openid")
        mapOf("TOKEN" to token.getString("access_token"), "OPENID" to openId, "NICKNAME" to nickname,
            "HEARDERIMAGE" to "https://api.weixin.qq.com/head/$openId.png", "ISLOGIN" to true, "ISLOGOUT" to false)
            .forEach { (key, value) -> SPUtil.put(app, key, value) }
        app.onCreate()
        return openId
    }
}
