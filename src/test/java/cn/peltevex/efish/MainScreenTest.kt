/*
 * Drives MainActivity in Robolectric through its tabs, the knock counter, the timer, the VIP-gated
 * tone, picture and text choices, music playback, the back-key exit flow and resource ids. Each
 * test launches or starts the activity with helpers from AppTest and checks views, saved
 * preferences, toasts, dialogs, popups and media player shadows. Some tests set MainApp.ISVIP to
 * true partway through to get past a VIP check that they first see refuse.
 */
package cn.peltevex.efish

import android.app.Dialog
import android.content.Context
import android.os.Vibrator
import android.view.KeyEvent
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.peltevex.efish.activity.MainActivity
import cn.peltevex.efish.activity.PayActivity
import cn.peltevex.efish.privacyview.ExitDialog
import cn.peltevex.efish.privacyview.SPUtil
import cn.peltevex.efish.view.SwitchButtonView
import cn.peltevex.efish.wxpay.Constant
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

class MainScreenTest : AppTest() {
    /**
     * Each row holds, for one tab, the card to click, its icon, its label, the drawable expected
     * when selected and the one when not; row order must match the order of the activity's
     * fragments.
     */
    private val tabs = listOf(
        intArrayOf(R.id.cv_homepage, R.id.iv_homepage, R.id.tv_homepage, R.drawable.home_d, R.drawable.home_p),
        intArrayOf(R.id.cv_modelpage, R.id.iv_modelpage, R.id.tv_modelpage, R.drawable.model_d, R.drawable.model_p),
        intArrayOf(R.id.cv_musicpage, R.id.iv_musicpage, R.id.tv_musicpage, R.drawable.music_d, R.drawable.music_p),
        intArrayOf(R.id.cv_mepage, R.id.iv_mepage, R.id.tv_mepage, R.drawable.me_d, R.drawable.me_p))

    private fun show(a: MainActivity, tab: Int) {
        click(a, tabs[tab][0])
        frame()
    }

    /**
     * For each tab, checks the icon drawable, the label color (theme when selected, desccolor when
     * not) and that only the selected fragment is visible; fragment i is taken to belong to tab i.
     */
    private fun assertTab(a: MainActivity, selected: Int) = tabs.forEachIndexed { i, tab ->
        assertEquals(tab[if (i == selected) 3 else 4], image(a, tab[1]))
        assertEquals(a.getColor(if (i == selected) R.color.theme else R.color.desccolor), a.findViewById<TextView>(tab[2]).currentTextColor)
        assertEquals(i != selected, a.supportFragmentManager.fragments[i].isHidden)
    }

    /**
     * Reads only the children the RecyclerView has laid out, in their on-screen order.
     */
    private fun texts(a: MainActivity): List<String> {
        val rv = a.findViewById<RecyclerView>(R.id.rv_model_scrolling)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_item_scrolling_txt).text.toString() }
    }

    @Test
    fun startRestoresTheSessionAndOpensOnHome() {
        // The saved values are written before app.onCreate so its restore can read them.
        SPUtil.put(app, "NICKNAME", "阿弥")
        SPUtil.put(app, "OPENID", "o1")
        SPUtil.put(app, "ISVIP", true)
        app.onCreate()
        assertEquals("阿弥", Constant.NICK_NAME)
        assertEquals("o1", Constant.OPENID)
        assertTrue(MainApp.ISVIP)
        assertTrue(MainApp.ISLOGOUT)
        val a = launch(MainActivity::class.java)
        assertTab(a, 0)
        assertEquals("2.3", text(a, R.id.tv_versionname))
    }

    @Test
    fun eachTabShowsItsPageAndMarksItself() {
        val a = launch(MainActivity::class.java)
        // Ending on 0 checks that going back to the first tab works too.
        for (tab in listOf(1, 2, 3, 0)) {
            show(a, tab)
            assertTab(a, tab)
        }
    }

    @Test
    fun knockCountsPlaysTheToneVibratesOnlyWhenOnAndFloatsTheText() {
        // Tone 1 and text 1 are chosen before launch, so the first knock plays R.raw.i and floats
        // the second text.
        prefs().edit().putInt("tone", 1).putInt("copy", 1).apply()
        val a = launch(MainActivity::class.java)
        val vibrator = shadowOf(a.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        val floats = a.findViewById<RelativeLayout>(R.id.rl_home_scrolling)
        click(a, R.id.iv_muyu)
        assertEquals("总功德：1", text(a, R.id.tv_muyudesc))
        played(R.raw.i)
        assertTrue(a.findViewById<android.view.View>(R.id.iv_muyu).animation != null)
        // The newest floating text is the last child.
        assertEquals("烦恼-1", (floats.getChildAt(floats.childCount - 1) as TextView).text)
        Thread.sleep(100)
        // Shake starts off, so the first knock must not vibrate; the sleep gives any vibration
        // time to start.
        assertEquals(0L, vibrator.milliseconds)
        // Turning the switch on makes the next knock vibrate for 100 ms.
        touch(a.findViewById(R.id.sb_toneshake))
        click(a, R.id.iv_muyu)
        waitFor { vibrator.milliseconds == 100L }
        assertEquals("总功德：2", text(a, R.id.tv_muyudesc))
        // Each floating text goes when it has faded.
        frame(3100)
        assertEquals(0, floats.childCount)
    }

    @Test
    fun resetZeroesTheTotalWhichIsSavedOnPauseAndRestored() {
        // A controller is kept so pause, stop and destroy can be driven step by step.
        val c = start(MainActivity::class.java)
        repeat(2) { click(c.get(), R.id.iv_muyu) }
        click(c.get(), R.id.mcv_reset)
        assertEquals("总功德：0", text(c.get(), R.id.tv_muyudesc))
        repeat(3) { click(c.get(), R.id.iv_muyu) }
        // The sleep and idle let posted work finish before pause saves the count.
        Thread.sleep(200)
        idle()
        c.pause()
        // Only the three knocks after the reset are saved, not the two before it.
        assertEquals(3, prefs().getInt("allknock", 0))
        c.stop().destroy()
        // A new instance restores 3 from "allknock"; the reset then saved on pause makes the third
        // launch show 0.
        val d = start(MainActivity::class.java)
        assertEquals("总功德：3", text(d.get(), R.id.tv_muyudesc))
        click(d.get(), R.id.mcv_reset)
        d.pause().stop().destroy()
        assertEquals("总功德：0", text(launch(MainActivity::class.java), R.id.tv_muyudesc))
    }

    @Test
    fun timerKnocksEachIntervalUntilStoppedRestartedOrTheScreenEnds() {
        val c = start(MainActivity::class.java)
        val a = c.get()
        val desc = a.findViewById<TextView>(R.id.tv_muyudesc)
        // The count is the number after the full-width colon.
        fun knocks() = desc.text.toString().substringAfter("：").toInt()
        fun pop() = shadowOf(app).latestPopupWindow.contentView
        click(a, R.id.iv_timing)
        val pop = pop()
        // A slider value of 0.5 means a knock every half second, so two knocks come quickly.
        pop.findViewById<Slider>(R.id.sd_interval).value = 0.5f
        assertEquals("间隔：0.5秒", pop.findViewById<TextView>(R.id.tv_interval).text)
        pop.findViewById<android.view.View>(R.id.cv_starttiming).performClick()
        assertEquals(R.drawable.ontiming, image(a, R.id.iv_timing))
        waitFor { text(a, R.id.tv_muyudesc) == "总功德：2" }
        click(a, R.id.iv_timing)
        val running = shadowOf(app).latestPopupWindow.contentView
        // No end time was set, so the popup shows the open-ended label and offers to stop.
        assertEquals("结束时间：永久", running.findViewById<TextView>(R.id.tv_timing).text)
        assertEquals("停止定时", running.findViewById<TextView>(R.id.tv_starttiming).text)
        running.findViewById<android.view.View>(R.id.cv_starttiming).performClick()
        assertEquals(R.drawable.timing, image(a, R.id.iv_timing))
        // The first sleep lets a pending knock land; the second, with the total unchanged, shows
        // the timer stopped.
        Thread.sleep(1200)
        idle()
        val total = text(a, R.id.tv_muyudesc)
        Thread.sleep(1200)
        idle()
        assertEquals(total, text(a, R.id.tv_muyudesc))
        // A stop and a new start within the old loop's sleep leave one loop knocking.
        repeat(3) {
            click(a, R.id.iv_timing)
            pop().findViewById<Slider>(R.id.sd_interval).value = 0.5f
            pop().findViewById<android.view.View>(R.id.cv_starttiming).performClick()
        }
        val started = knocks()
        Thread.sleep(2200)
        idle()
        // At one knock per 0.5 s, 2.2 s gives about four knocks; three loops running at once would
        // go well past 5.
        assertTrue(knocks() - started in 1..5)
        assertEquals(R.drawable.ontiming, image(a, R.id.iv_timing))
        c.pause().stop().destroy()
        // After destroy, a second of waiting adds no knocks.
        val left = knocks()
        Thread.sleep(1200)
        idle()
        assertEquals(left, knocks())
    }

    @Test
    fun firstTwoTonesAndPicturesAreFreeTheRestNeedVip() {
        val a = launch(MainActivity::class.java)
        show(a, 1)
        val tones = a.findViewById<RecyclerView>(R.id.rlv_tone)
        val pictures = a.findViewById<RecyclerView>(R.id.rlv_muyu)
        // Tone 1 and picture 1 are free: the tone plays R.raw.i and the picture becomes h5.
        tap(tones, 1)
        played(R.raw.i)
        frame()
        tap(pictures, 1)
        assertEquals(R.drawable.h5, image(a, R.id.iv_muyu))
        frame()
        // Tone 3 opens PayActivity for a non-VIP user and leaves the saved tone and picture at 1.
        tap(tones, 3)
        assertEquals(PayActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(1, prefs().getInt("tone", 0))
        assertEquals(1, prefs().getInt("muyu", 0))
        MainApp.ISVIP = true
        // With VIP set, picture 4 is shown as h7 and saved.
        tap(pictures, 4)
        assertEquals(R.drawable.h7, image(a, R.id.iv_muyu))
        assertEquals(4, prefs().getInt("muyu", 0))
    }

    @Test
    fun shakeSwitchIsSavedAndShownAtTheNextStart() {
        val c = start(MainActivity::class.java)
        touch(c.get().findViewById(R.id.sb_toneshake))
        assertTrue(prefs().getBoolean("shake", false))
        c.pause().stop().destroy()
        // The switch shows the saved shake state on the next start.
        assertTrue(launch(MainActivity::class.java).findViewById<SwitchButtonView>(R.id.sb_toneshake).getSwitchStatus())
    }

    @Test
    fun floatingTextsAreChosenAddedByVipOnlyCheckedDeletedAndKept() {
        val a = launch(MainActivity::class.java)
        show(a, 1)
        // The three built-in texts come first and the add entry last.
        assertEquals(listOf("功德+1", "烦恼-1", "好运+1", "自定义文案"), texts(a))
        val rv = a.findViewById<RecyclerView>(R.id.rv_model_scrolling)
        tap(rv, 2)
        assertEquals(2, prefs().getInt("copy", 0))
        frame()
        // Tapping the add entry opens the dialog that save fills in.
        tap(rv, 3)
        val dialog = ShadowDialog.getLatestDialog()
        // Returns the latest toast text after pressing save.
        fun save(text: String): String? {
            dialog.findViewById<EditText>(R.id.et_dialog_add_scrolling_txt).setText(text)
            dialog.findViewById<TextView>(R.id.tv_dialog_add_scrolling_save).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        // The checks run in this order: VIP first, then empty text, then length, where seven
        // characters are too long.
        assertEquals("该功能是VIP专属功能", save("平安"))
        MainApp.ISVIP = true
        assertEquals("文案不能为空", save(""))
        assertEquals("文案太长！", save("一二三四五六七"))
        save("平安")
        // A valid save closes the dialog.
        assertFalse(dialog.isShowing)
        val b = launch(MainActivity::class.java)
        show(b, 1)
        // A saved text is placed before the add entry and survives a new launch.
        assertEquals(listOf("功德+1", "烦恼-1", "好运+1", "平安", "自定义文案"), texts(b))
        // A long press on the custom text at position 3 asks to delete it.
        b.findViewById<RecyclerView>(R.id.rv_model_scrolling).findViewHolderForAdapterPosition(3)!!.itemView.performLongClick()
        val prompt: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否删除此自定义文案？", prompt.findViewById<TextView>(R.id.tv_prompt_desc).text)
        prompt.findViewById<android.view.View>(R.id.cv_prompt_confirm).performClick()
        frame()
        assertEquals(listOf("功德+1", "烦恼-1", "好运+1", "自定义文案"), texts(b))
        // The stored list joins all texts, built-ins included, with "|^|".
        assertEquals("功德+1|^|烦恼-1|^|好运+1", prefs().getString("copyList", null))
    }

    @Test
    fun musicPlaysThePickedTrackLoopingAndPausesAndResumesAndStopsWithTheScreen() {
        val c = start(MainActivity::class.java)
        val a = c.get()
        show(a, 2)
        click(a, R.id.iv_musicplay)
        // Play with no track chosen only shows a toast.
        assertEquals("暂未选中音乐", ShadowToast.getTextOfLatestToast())
        val rv = a.findViewById<RecyclerView>(R.id.rlv_music)
        waitFor { rv.adapter != null }
        frame()
        // The music list holds 19 tracks.
        assertEquals(19, rv.adapter!!.itemCount)
        tap(rv, 0)
        waitFor { text(a, R.id.tv_musicstartname) == "大佛顶首楞严咒" }
        val player = players.last()
        // The player's data source is the chosen raw resource, set to loop.
        assertEquals(source(R.raw.a25843460), shadowOf(player).dataSource)
        assertTrue(player.isLooping && player.isPlaying)
        assertEquals(R.drawable.pause, image(a, R.id.iv_musicplay))
        frame()
        // The playing row shows the pitchon icon.
        assertEquals(R.drawable.pitchon, shadowOf(rv.getChildAt(0).findViewById<android.widget.ImageView>(R.id.iv_musicon).drawable).createdFromResId)
        click(a, R.id.iv_musicplay)
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.play, image(a, R.id.iv_musicplay))
        click(a, R.id.iv_musicplay)
        assertTrue(player.isPlaying)
        // Two picks at once leave one player, which goes with the screen.
        a.startMusic(R.raw.a100327, "六字大明咒")
        a.startMusic(R.raw.a1212080, "南无阿弥陀佛")
        // The first pick made one player, and these two picks make players 1 and 2, of which only
        // the last is left started.
        waitFor { players.size == 3 && shadowOf(players[2]).state == ShadowMediaPlayer.State.STARTED }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[1]).state)
        c.pause().stop().destroy()
        // Destroying the screen ends the last player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[2]).state)
    }

    @Test
    fun backKeyShowsTheAdThenTheExitDialog() {
        val a = launch(MainActivity::class.java)
        fun back(): ExitDialog {
            val before = ShadowDialog.getShownDialogs().size
            // One back press shows two dialogs, the ExitDialog and one other.
            a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            val shown = ShadowDialog.getShownDialogs().drop(before)
            assertEquals(2, shown.size)
            return shown.filterIsInstance<ExitDialog>().single()
        }
        var exit = back()
        // The exit button starts disabled and is enabled after 1000 ms of frames.
        assertFalse(exit.findViewById<TextView>(R.id.btn_exit).isEnabled)
        frame(1000)
        assertTrue(exit.findViewById<TextView>(R.id.btn_exit).isEnabled)
        exit.findViewById<TextView>(R.id.btn_enter).performClick()
        // The enter button closes the dialog without finishing the activity.
        assertFalse(exit.isShowing || a.isFinishing)
        exit = back()
        frame(1000)
        exit.findViewById<TextView>(R.id.btn_exit).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun eachResourceThatResDefinesHasTheIdThatRJavaGives() {
        var checked = 0
        // Checks every field of every nested R class; getIdentifier returns 0 for names that no
        // resource defines, and those are skipped.
        for (type in R::class.java.classes) for (field in type.fields) {
            val id = app.resources.getIdentifier(field.name, type.simpleName, app.packageName)
            if (id != 0) {
                assertEquals(type.simpleName + "/" + field.name, field.getInt(null), id)
                checked++
            }
        }
        // The lower bound keeps the test from passing while checking almost nothing.
        assertTrue(checked > 150)
    }

    @Test
    fun aStoredTextChoicePastTheSavedTextsFallsBackToTheFirst() {
        // Choice 5 is past the saved texts, so launch resets it to 0 and the first knock floats
        // the first text.
        prefs().edit().putInt("copy", 5).apply()
        val a = launch(MainActivity::class.java)
        assertEquals(0, prefs().getInt("copy", -1))
        click(a, R.id.iv_muyu)
        val floats = a.findViewById<RelativeLayout>(R.id.rl_home_scrolling)
        assertEquals("功德+1", (floats.getChildAt(floats.childCount - 1) as TextView).text)
    }
}
