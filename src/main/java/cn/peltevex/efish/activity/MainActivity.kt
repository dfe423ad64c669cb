/*
 * Runs the app's one screen: tapping the iv_muyu image is a knock, and a timer thread can knock on
 * its own. onCreate loads the counters, the chosen indices and the phrase list from the "data"
 * preferences, adds four tab fragments, and wires the views in a posted message. Each knock adds
 * to mAllKnock, plays a tone on a worker thread, may vibrate, pulses the image and floats the
 * chosen phrase. A second MediaPlayer loops background music, and each player is swapped under its
 * own lock. mAllKnock is saved on pause, stop and destroy, and timingRun ends stale timer loops.
 */
package cn.peltevex.efish.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.hhw.da.core.DaStar
import cn.peltevex.efish.FruitMusicList
import cn.peltevex.efish.MainApp
import cn.peltevex.efish.R
import cn.peltevex.efish.adapter.ModelAdapter
import cn.peltevex.efish.adapter.MusicAdapter
import cn.peltevex.efish.adapter.ScrollingAdapter
import cn.peltevex.efish.fragment.HomeFragment
import cn.peltevex.efish.fragment.MeFragment
import cn.peltevex.efish.fragment.ModelFragment
import cn.peltevex.efish.fragment.MusicFragment
import cn.peltevex.efish.privacyview.AppUtil
import cn.peltevex.efish.privacyview.ExitDialog
import cn.peltevex.efish.view.SwitchButtonView
import cn.peltevex.efish.wxpay.Constant
import cn.peltevex.efish.wxpay.utils.LoginUtil
import cn.peltevex.efish.wxpay.utils.VipCheckUtil
import com.google.android.material.card.MaterialCardView
import com.google.android.material.slider.Slider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : AppCompatActivity() {

    /**
     * Set by onMessageEvent.
     */
    private var noad = false

    /**
     * Index into mRawToneList (0..9), saved under "tone"; each knock plays the tone it picks.
     */
    var mPlayNum = 0

    /**
     * Index into mDraPictureList (0..5), saved under "muyu"; initMuyu shows the picture it picks.
     */
    var mFishNum = 0

    /**
     * Index into mCopyWriterList, saved under "copy"; it picks the phrase floated on each knock.
     */
    var mCopyWriter = 0

    /**
     * Tracks whether the music should be playing; the play button and startMusic flip it.
     */
    private var isMusicPlay = false

    /**
     * Read by the timer thread on each pass; the start and stop buttons write it on the main
     * thread.
     */
    private var isTiming = false

    /**
     * Seconds since the epoch, set when a timer thread starts.
     */
    private var startTimeStamp: Long? = null

    /**
     * Seconds since the epoch at which a timed run ends; showTimingRunPop multiplies it by 1000 to
     * format it.
     */
    private var stopTimeStamp: Long? = null

    /**
     * Seconds between timer knocks, taken from the interval slider.
     */
    private var interval: Float? = null

    /**
     * Timer length in minutes from the slider; 0 means no end time.
     */
    private var timing: Float? = null

    private var mShake = false

    /**
     * Total knock count shown in tv_muyudesc and saved under "allknock".
     */
    private var mAllKnock = 0

    /**
     * All four fragments are added once and then only shown or hidden, never replaced.
     */
    private val fmHome = HomeFragment()

    private val fmModel = ModelFragment()

    private val fmMusic = MusicFragment()

    private val fmMe = MeFragment()

    /**
     * The looping background music player, created and released only under musicLock.
     */
    private var mMediaPlayer: MediaPlayer? = null

    /**
     * The player for the most recent knock tone, replaced under toneLock on each knock.
     */
    private var tonePlayer: MediaPlayer? = null

    /** Held while a thread swaps the music player. */
    private val musicLock = Any()

    /** Held while a thread swaps the tone player. */
    private val toneLock = Any()

    /** Bumped by each new timer and at destroy; a timer loop of an older value ends. */
    @Volatile
    private var timingRun = 0

    /**
     * Ten knock tones, one for each mPlayNum value.
     */
    private val mRawToneList = arrayListOf(R.raw.h,
        R.raw.i,
        R.raw.j,
        R.raw.k,
        R.raw.l,
        R.raw.m,
        R.raw.n,
        R.raw.o,
        R.raw.p,
        R.raw.q)

    /**
     * Six images, one for each mFishNum value.
     */
    private val mDraPictureList = arrayListOf(R.drawable.h8,
        R.drawable.h5,
        R.drawable.ha,
        R.drawable.h3,
        R.drawable.h7,
        R.drawable.h2)

    /**
     * Saved phrases followed by one trailing entry that is never saved and is never floated.
     */
    private val mCopyWriterList = arrayListOf<String>()

    /**
     * Filled by initMusicList and handed to MusicAdapter.
     */
    private val musicList: ArrayList<FruitMusicList> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        // Only LAYOUT_STABLE is set, so any other system UI flags on the decor view are cleared.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        initFragment()
        showPage(0)
        val sharedPreferences = getSharedPreferences("data", MODE_PRIVATE)
        mPlayNum = sharedPreferences.getInt("tone", 0)
        mFishNum = sharedPreferences.getInt("muyu", 0)
        mCopyWriter = sharedPreferences.getInt("copy", 0)
        mShake = sharedPreferences.getBoolean("shake", false)
        mAllKnock = sharedPreferences.getInt("allknock", 0)
        // The phrases are stored as one string joined with "|^|"; for example "a|^|b" splits into
        // "a" and "b".
        val str = sharedPreferences.getString("copyList", null)

        // With nothing saved yet, three built-in phrases are used.
        if (str == null) {
            mCopyWriterList.add("功德+1")
            mCopyWriterList.add("烦恼-1")
            mCopyWriterList.add("好运+1")
        } else {
            for (s in str.split("|^|")) {
                mCopyWriterList.add(s)
            }
        }
        // A saved index past the last real phrase is reset to 0 and saved. With three phrases, a
        // stored 3 becomes 0. The check runs before the trailing entry is added, so the index
        // never points at it.
        if (mCopyWriter > mCopyWriterList.size - 1) {
            mCopyWriter = 0
            sharedPreferences.edit().putInt("copy", 0).apply()
        }
        // The trailing entry always stays last; add and delete write the list without it.
        mCopyWriterList.add("自定义文案")
        // The setup below runs later as a message posted on the container, not inline in onCreate.
        // It looks up views across the whole activity, including ones inside the fragments.
        findViewById<FrameLayout>(R.id.fl_main).post {
            onClick()
            initMuyu(mFishNum)
            findViewById<TextView>(R.id.tv_versionname).text = versionName(applicationContext)
            initRecyTone()
            initRecyMuyu()
            findViewById<SwitchButtonView>(R.id.sb_toneshake).setSwitchStatus(mShake)
            updateMuyuDesc()
            initMusicList()
            initScrolling()

        }
        // The token and order checks run on a new thread, and only when the flags show a login
        // with no logout.
        if (!MainApp.ISLOGOUT && MainApp.ISLOGIN) {
            Thread({
                LoginUtil.isExpireAccessToken(applicationContext,
                    Constant.WXTOKEN,
                    Constant.OPENID)
                VipCheckUtil.getorder(applicationContext)
            }).start()
        }
        AppUtil.getTodayAd(this)
    }

    private fun initScrolling() {

        // Three-column grid of the phrases, trailing entry included.
        val rv = findViewById<RecyclerView>(R.id.rv_model_scrolling)

        rv.layoutManager = StaggeredGridLayoutManager(3, RecyclerView.VERTICAL)

        rv.adapter = ScrollingAdapter(mCopyWriterList, this)
    }

    /**
     * Each knock adds a new TextView to rl_home_scrolling, animates it and removes it when done.
     */
    private fun startScrollingAnim() {
        val tv = TextView(this)
        val rl = findViewById<RelativeLayout>(R.id.rl_home_scrolling)
        rl.addView(tv)
        // An index on the trailing entry or past it falls back to the first phrase.
        tv.text = if (mCopyWriter < mCopyWriterList.size - 1) {
            mCopyWriterList[mCopyWriter]
        } else {
            mCopyWriterList[0]
        }
        tv.textSize = 20F
        tv.setTextColor(Color.WHITE)
        val parent = tv.parent as ViewGroup
        val parentHeight = parent.height
        val random = Random()
        val startY = (parentHeight / 2).toFloat()

        val translationX: ObjectAnimator = ObjectAnimator.ofFloat(tv,
            "translationX",
            startY,
            random.nextInt(parentHeight).toFloat())


        // Starts half the parent's height down plus a random offset in [-70, 70) and moves up to
        // 0. With a parent 400 px high, it starts between 130 and 270.
        val translationY: ObjectAnimator = ObjectAnimator.ofFloat(tv,
            "translationY",
            startY + (random.nextFloat() * 140 - 70),
            0F)

        val alpha: ObjectAnimator = ObjectAnimator.ofFloat(tv, "alpha", 1.0f, 0.0f)

        val set = AnimatorSet()
        set.play(translationX).with(translationY).with(alpha)
        // Movement and fade run together over three seconds.
        set.duration = 3000
        // The faded text is removed once its animation ends, so knocks do not pile up views.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                rl.removeView(tv)
            }
        })
        set.start()


    }

    /**
     * Adds a custom phrase. The save button needs the VIP flag, non-empty text and at most six
     * characters.
     */
    fun showAddScrollingTxtDialog() {

        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.setContentView(View.inflate(this, R.layout.dialog_add_scrolling_txt, null))
        val window = dialog.window
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
        dialog.findViewById<TextView>(R.id.tv_dialog_add_scrolling_dismiss).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_dialog_add_scrolling_save).setOnClickListener {

            if (!MainApp.ISVIP) {
                Toast.makeText(applicationContext, "该功能是VIP专属功能", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val txt = dialog.findViewById<EditText>(R.id.et_dialog_add_scrolling_txt).text

            if (TextUtils.isEmpty(txt)) {
                Toast.makeText(applicationContext, "文案不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Length is counted in chars, so seven characters such as "abcdefg" are rejected.
            if (txt.length > 6) {
                Toast.makeText(applicationContext, "文案太长！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The phrase goes in just before the trailing entry. With [a, b, c, trailing] and "d",
            // the list becomes [a, b, c, d, trailing]. Earlier indices don't shift, so mCopyWriter
            // stays on the same phrase and is not saved again.
            mCopyWriterList.add(mCopyWriterList.size - 1, txt.toString())
            initScrolling()
            dialog.dismiss()

            // All entries except the trailing one are joined with "|^|", which is the format
            // onCreate splits on.
            getSharedPreferences("data", MODE_PRIVATE).edit().putString("copyList",
                mCopyWriterList.subList(0, mCopyWriterList.size - 1)
                    .joinToString("|^|")).apply()
        }
    }

    /**
     * Deletes the phrase at position after the user confirms, then saves the list and the index
     * again.
     */
    fun showDeleteScrollingTxtDialog(position: Int) {
        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.setContentView(View.inflate(this, R.layout.dialog_prompt, null))
        val window = dialog.window
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
        dialog.findViewById<TextView>(R.id.tv_prompt_title).text = "提示"
        dialog.findViewById<TextView>(R.id.tv_prompt_desc).text = "是否删除此自定义文案？"

        dialog.findViewById<CardView>(R.id.cv_prompt_dismiss).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<CardView>(R.id.cv_prompt_confirm).setOnClickListener {

            // An index at or after the deleted position moves back one, so it stays on the same
            // phrase. If the chosen phrase is the one deleted, it moves to the one before. For
            // example, index 3 with position 1 becomes 2.
            if (mCopyWriter == position || mCopyWriter > position) {
                mCopyWriter -= 1
            }
            mCopyWriterList.removeAt(position)
            initScrolling()
            dialog.dismiss()
            getSharedPreferences("data", MODE_PRIVATE).edit().putString("copyList",
                mCopyWriterList.subList(0, mCopyWriterList.size - 1)
                    .joinToString("|^|")).putInt("copy", mCopyWriter).apply()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A count of 0 is not written here; the reset button saves its 0 itself.
        if (mAllKnock != 0) {
            getSharedPreferences("data", MODE_PRIVATE).edit()
                .putInt("allknock", mAllKnock).apply()
        }
        // The timer loop ends, and the players stop and are released with the screen.
        timingRun += 1
        synchronized(musicLock) {
            mMediaPlayer?.release()
            mMediaPlayer = null
        }
        synchronized(toneLock) {
            tonePlayer?.release()
            tonePlayer = null
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * onPause and onStop save the same count; a 0 is skipped here too.
     */
    override fun onPause() {
        super.onPause()
        if (mAllKnock != 0) {
            getSharedPreferences("data", MODE_PRIVATE).edit()
                .putInt("allknock", mAllKnock).apply()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mAllKnock != 0) {
            getSharedPreferences("data", MODE_PRIVATE).edit()
                .putInt("allknock", mAllKnock).apply()
        }
    }

    /**
     * Wires the tab cards, the knock image, the vibrate switch, the reset card, the timer icon and
     * the play button. The timer's knocks come back through the knock image's listener with
     * callOnClick.
     */
    private fun onClick() {
        findViewById<CardView>(R.id.cv_homepage).setOnClickListener {
            showPage(0)
        }
        findViewById<CardView>(R.id.cv_modelpage).setOnClickListener {
            showPage(1)
        }
        findViewById<CardView>(R.id.cv_musicpage).setOnClickListener {
            showPage(2)
        }
        findViewById<CardView>(R.id.cv_mepage).setOnClickListener {
            showPage(3)
        }
        findViewById<ImageView>(R.id.iv_muyu).setOnClickListener {
            // Each knock runs all of these steps, whether a tap or the timer starts it.
            mAllKnock += 1
            updateMuyuDesc()
            startMediaPlay(mPlayNum)
            setShakeNow()
            startOnclickAnim()
            startScrollingAnim()
        }
        findViewById<SwitchButtonView>(R.id.sb_toneshake).setOnClickListener {
            // The switch's status is read after the click and saved under "shake".
            mShake = findViewById<SwitchButtonView>(R.id.sb_toneshake).getSwitchStatus()
            val editor = getSharedPreferences("data", MODE_PRIVATE).edit()
            editor.putBoolean("shake", mShake)
            editor.apply()
        }


        // The reset writes 0 right away, because the lifecycle saves skip a 0 count.
        findViewById<MaterialCardView>(R.id.mcv_reset).setOnClickListener {
            mAllKnock = 0
            updateMuyuDesc()
            getSharedPreferences("data", MODE_PRIVATE).edit().putInt("allknock", 0).apply()
        }

        findViewById<ImageView>(R.id.iv_timing).setOnClickListener {
            // A running timer opens the read-only view with a stop button; otherwise the setup
            // view opens.
            if (isTiming) {
                showTimingRunPop(it)
            } else {
                showTimingPop(it)
            }
        }

        findViewById<ImageView>(R.id.iv_musicplay).setOnClickListener {
            if (isMusicPlay) {
                // With isMusicPlay true but no player, the click does nothing and the flag stays
                // as it is.
                if (mMediaPlayer == null) return@setOnClickListener
                mMediaPlayer?.pause()
                findViewById<ImageView>(R.id.iv_musicplay).setImageResource(R.drawable.play)
            } else {
                if (mMediaPlayer == null) {
                    Toast.makeText(applicationContext, "暂未选中音乐", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                mMediaPlayer?.start()
                findViewById<ImageView>(R.id.iv_musicplay).setImageResource(R.drawable.pause)
            }
            // Reached only after a pause or a start; the flag follows what the player was just
            // told to do.
            isMusicPlay = !isMusicPlay
        }
    }

    private fun updateMuyuDesc() {
        // Posted through runOnUiThread so it can be called from any thread; on the main thread it
        // runs at once.
        runOnUiThread {
            findViewById<TextView>(R.id.tv_muyudesc).text = "总功德：$mAllKnock"
        }
    }

    /**
     * num indexes mRawToneList, so it must be 0..9. Each call starts its own thread.
     */
    fun startMediaPlay(num: Int) {
        object : Thread() {
            override fun run() {
                // The previous tone player is released before a new one is created, so repeated
                // knocks do not pile up players; the lock keeps knocks' threads from interleaving.
                synchronized(toneLock) {
                    if (tonePlayer != null) {
                        tonePlayer?.release()
                    }
                    // MediaPlayer.create returns null when it fails, and then start is skipped.
                    tonePlayer = MediaPlayer.create(this@MainActivity, mRawToneList[num])
                    tonePlayer?.start()
                }
            }

        }.start()

    }

    private fun startOnclickAnim() {
        // Scales the image up by 10% around its center over 150 ms; the thread below scales it
        // back.
        val mScaleAnimation1 = ScaleAnimation(1.0f,
            1.1f,
            1.0f,
            1.1f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f)
        mScaleAnimation1.duration = 150
        findViewById<ImageView>(R.id.iv_muyu).startAnimation(mScaleAnimation1)

        object : Thread() {
            override fun run() {
                // Waits out the first 150 ms animation, then posts a 100 ms scale back from 1.1 to
                // 1.0.
                sleep(150)
                val mScaleAnimation2 = ScaleAnimation(1.1f,
                    1.0f,
                    1.1f,
                    1.0f,
                    Animation.RELATIVE_TO_SELF,
                    .5f,
                    Animation.RELATIVE_TO_SELF,
                    .5f)
                mScaleAnimation2.duration = 100
                // The screen may be gone by the time this runs; its views are null then.
                this@MainActivity.runOnUiThread {
                    findViewById<ImageView>(R.id.iv_muyu)?.startAnimation(mScaleAnimation2)
                }
            }
        }.start()
    }

    /**
     * Builds the track list on a worker thread and sets the adapter on the main thread. Each entry
     * is a raw resource, a title and false.
     */
    private fun initMusicList() {
        object : Thread() {
            override fun run() {
                musicList.clear()
                musicList.add(FruitMusicList(R.raw.a25843460, "大佛顶首楞严咒", false))
                musicList.add(FruitMusicList(R.raw.a100327, "六字大明咒", false))
                musicList.add(FruitMusicList(R.raw.a1212080, "南无阿弥陀佛", false))
                musicList.add(FruitMusicList(R.raw.a305412, "梵唱大悲咒", false))
                musicList.add(FruitMusicList(R.raw.a293082, "眼明咒", false))
                musicList.add(FruitMusicList(R.raw.a828439, "准提咒", false))
                musicList.add(FruitMusicList(R.raw.a233732, "祈请阿弥陀", false))
                musicList.add(FruitMusicList(R.raw.a8318532, "药师如来灌顶真言", false))
                musicList.add(FruitMusicList(R.raw.a37006665, "楞严咒", false))
                musicList.add(FruitMusicList(R.raw.a27170568, "怀业祈祷文", false))
                musicList.add(FruitMusicList(R.raw.a1406844, "莲师心咒", false))
                musicList.add(FruitMusicList(R.raw.a31710755, "藏传大悲咒", false))
                musicList.add(FruitMusicList(R.raw.a1620426, "不动佛心咒", false))
                musicList.add(FruitMusicList(R.raw.a30173951, "虚空藏菩萨心咒", false))
                musicList.add(FruitMusicList(R.raw.a8658151, "黄财神心咒", false))
                musicList.add(FruitMusicList(R.raw.a5984466, "百字明咒", false))
                musicList.add(FruitMusicList(R.raw.a3042452, "大悲咒", false))
                musicList.add(FruitMusicList(R.raw.a4374986, "地藏菩萨灭定业真言", false))
                musicList.add(FruitMusicList(R.raw.a12412132, "十一面观音根本咒", false))
                this@MainActivity.runOnUiThread {
                    // If the list view is not found, the adapter is not set.
                    val rvMusic = findViewById<RecyclerView>(R.id.rlv_music) ?: return@runOnUiThread
                    rvMusic.layoutManager = StaggeredGridLayoutManager(1,
                        StaggeredGridLayoutManager.VERTICAL)
                    rvMusic.adapter = MusicAdapter(musicList, this@MainActivity)
                }
            }
        }.start()
    }

    /**
     * num indexes mDraPictureList, so it must be 0..5.
     */
    fun initMuyu(num: Int) {
        findViewById<ImageView>(R.id.iv_muyu).apply {
            setImageResource(mDraPictureList[num])
        }
    }

    /**
     * Five-column grid; the same adapter class gets the tone list with 0 and the picture list with
     * 1.
     */
    private fun initRecyTone() {
        findViewById<RecyclerView>(R.id.rlv_tone).layoutManager =
            StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.rlv_tone).adapter = ModelAdapter(mRawToneList, this, 0)
    }

    private fun initRecyMuyu() {
        findViewById<RecyclerView>(R.id.rlv_muyu).layoutManager =
            StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.rlv_muyu).adapter = ModelAdapter(mDraPictureList, this, 1)
    }

    /**
     * Plays the raw resource id in a loop and shows name. Any player already playing is stopped
     * and released first.
     */
    fun startMusic(id: Int, name: String) {
        object : Thread() {
            override fun run() {
                // The lock keeps two picks' threads from both making a player.
                synchronized(musicLock) {
                    try {
                        if (mMediaPlayer != null) {
                            mMediaPlayer?.stop()
                            mMediaPlayer?.release()
                            mMediaPlayer = null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                    this@MainActivity.runOnUiThread {
                        findViewById<TextView>(R.id.tv_musicstartname)?.text = "缓冲中..."
                    }
                    mMediaPlayer = MediaPlayer.create(this@MainActivity, id)
                    // Looping keeps the track repeating until it is paused or replaced.
                    mMediaPlayer?.isLooping = true
                    mMediaPlayer?.start()
                    // The flag is set before the icon changes, so the play button's next click
                    // pauses.
                    isMusicPlay = true
                    this@MainActivity.runOnUiThread {
                        findViewById<ImageView>(R.id.iv_musicplay)?.setImageResource(R.drawable.pause)
                        findViewById<TextView>(R.id.tv_musicstartname)?.text = name
                    }
                }

            }

        }.start()
    }

    private fun setShakeNow() {
        // Vibration happens only when the switch is on; each knock then vibrates for 100 ms on its
        // own thread.
        if (!mShake) return
        object : Thread() {
            override fun run() {
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(100)
            }
        }.start()

    }

    /**
     * Shows the timer setup pop under v. The cover card is hidden so the sliders can be used.
     */
    private fun showTimingPop(v: View) {
        val pw = PopupWindow(this)
        val pop = View.inflate(this, R.layout.pop_timing, null)
        pw.contentView = pop
        pw.setBackgroundDrawable(BitmapDrawable())
        pw.isFocusable = true
        pw.isOutsideTouchable = true
        pw.update()
        pop.findViewById<CardView>(R.id.cv_cover).visibility = View.GONE
        // The labels follow each slider as it moves, in seconds and minutes.
        pop.findViewById<Slider>(R.id.sd_interval).addOnChangeListener { slider, value, fromUser ->
            pop.findViewById<TextView>(R.id.tv_interval).text = "间隔：${value}秒"
        }
        pop.findViewById<Slider>(R.id.sd_timing).addOnChangeListener { slider, value, fromUser ->
            if (value == 0F) {
                pop.findViewById<TextView>(R.id.tv_timing).text = "定时时间：永久"
            } else {
                pop.findViewById<TextView>(R.id.tv_timing).text = "定时时间：${value.toInt()}分"
            }
        }
        pop.findViewById<MaterialCardView>(R.id.cv_starttiming).setOnClickListener {

            // The chosen values are kept in fields so showTimingRunPop can show them later. A
            // timing of 15.0 is passed to the task as 15 minutes.
            interval = pop.findViewById<Slider>(R.id.sd_interval).value
            timing = pop.findViewById<Slider>(R.id.sd_timing).value
            isTiming = true
            startTimingTask(interval!!, timing!!.toInt())
            findViewById<ImageView>(R.id.iv_timing).setImageResource(R.drawable.ontiming)
            pw.dismiss()

        }
        pw.showAsDropDown(v)

    }

    /**
     * Shows the same pop for a running timer. The sliders are filled from the saved values, and
     * the button becomes "stop".
     */
    private fun showTimingRunPop(v: View) {
        val pw = PopupWindow(this)
        val pop = View.inflate(this, R.layout.pop_timing, null)
        pw.contentView = pop
        pw.setBackgroundDrawable(BitmapDrawable())
        pw.isFocusable = true
        pw.isOutsideTouchable = true
        pw.update()
        pop.findViewById<CardView>(R.id.cv_cover).visibility = View.VISIBLE
        // The empty listener makes the cover card take taps without doing anything.
        pop.findViewById<CardView>(R.id.cv_cover).setOnClickListener {}
        // interval and timing are set by showTimingPop before isTiming becomes true, and this pop
        // opens only while isTiming is true.
        pop.findViewById<Slider>(R.id.sd_interval).value = interval!!
        pop.findViewById<TextView>(R.id.tv_interval).text = "间隔：${interval}秒"
        pop.findViewById<Slider>(R.id.sd_timing).value = timing!!
        if (timing == 0F) {
            pop.findViewById<TextView>(R.id.tv_timing).text = "结束时间：永久"
        } else {
            val dateFormat = SimpleDateFormat("HH:mm:ss")
            // stopTimeStamp is in seconds, and SimpleDateFormat needs milliseconds, hence the *
            // 1000.
            val stopTime = dateFormat.format(stopTimeStamp!! * 1000)
            pop.findViewById<TextView>(R.id.tv_timing).text = "结束时间：$stopTime"
        }
        pop.findViewById<TextView>(R.id.tv_starttiming).text = "停止定时"
        pop.findViewById<TextView>(R.id.tv_starttiming).setTextColor(getColor(R.color.red_1))
        pop.findViewById<MaterialCardView>(R.id.cv_starttiming)
            .setStrokeColor(getColor(R.color.red_1))
        pop.findViewById<MaterialCardView>(R.id.cv_starttiming).setOnClickListener {
            // Stopping only clears isTiming; the loop sees it on its next pass.
            isTiming = false
            findViewById<ImageView>(R.id.iv_timing).setImageResource(R.drawable.timing)
            pw.dismiss()
        }
        pw.showAsDropDown(v)
    }

    private fun startTimingTask(interval: Float, timing: Int) {
        // This loop keeps the value timingRun had when it started. Any later timer or onDestroy
        // changes timingRun, and this loop then ends.
        val task = ++timingRun
        object : Thread() {
            override fun run() {
                startTimeStamp = Date().time / 1000
                // The end is timing minutes after now; for example 10 minutes gives start + 600 s.
                // With timing 0 the end time is never checked.
                stopTimeStamp = Date().time / 1000 + timing * 60

                // Each pass checks the end time and the stop flag, sleeps one interval, then
                // knocks. A stop made during the sleep is seen only on the next pass, after that
                // knock. A newer timer or the screen's end ends this loop on its next pass and drops
                // its pending knock.
                while (true) {
                    if (task != timingRun) break
                    if (timing != 0) {
                        if (Date().time / 1000 >= stopTimeStamp!!) {
                            // At the end time, the timer clears its own flag and resets the icon,
                            // as a stop would.
                            isTiming = false
                            this@MainActivity.runOnUiThread {
                                findViewById<ImageView>(R.id.iv_timing).setImageResource(R.drawable.timing)
                            }
                            break
                        }
                    }
                    if (!isTiming) {
                        this@MainActivity.runOnUiThread {
                            findViewById<ImageView>(R.id.iv_timing).setImageResource(R.drawable.timing)
                        }
                        break
                    }
                    // The interval is in seconds; 1.5 sleeps for 1500 ms.
                    sleep((interval * 1000).toLong())
                    this@MainActivity.runOnUiThread {

                        // The check runs again on the main thread, so a knock queued before a
                        // newer timer or onDestroy is dropped.
                        if (task == timingRun) findViewById<ImageView>(R.id.iv_muyu).callOnClick()
                    }
                }
            }
        }.start()
    }

    /**
     * Returns an empty string if the package info is not found.
     */
    private fun versionName(context: Context): String {
        val packageManager: PackageManager = context.packageManager
        var str = ""
        try {
            str = packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return str
    }

    private fun initFragment() {
        val tran = supportFragmentManager.beginTransaction()
        // 避免fragment重叠
        val fragments = supportFragmentManager.fragments
        // Fragments the system restored after a recreation are removed, each in its own
        // transaction. Then the four new instances go into fl_main.
        if (fragments.isNotEmpty()) {
            for (i in fragments.indices) {
                supportFragmentManager.beginTransaction().remove(fragments[i])
                    .commitAllowingStateLoss()
            }
        }
        tran.add(R.id.fl_main, fmHome)
        tran.add(R.id.fl_main, fmModel)
        tran.add(R.id.fl_main, fmMusic)
        tran.add(R.id.fl_main, fmMe)
        tran.commit()
    }

    /**
     * Hides every tab in the given transaction; showPage then shows one of them in the same
     * commit.
     */
    private fun hideFragment(tran: androidx.fragment.app.FragmentTransaction) {
        tran.hide(fmHome)
        tran.hide(fmModel)
        tran.hide(fmMusic)
        tran.hide(fmMe)
    }

    /**
     * Resets all four tabs to the inactive icon and color before showPage marks one.
     */
    private fun resetTabs() {
        findViewById<ImageView>(R.id.iv_homepage).setImageResource(R.drawable.home_p)
        findViewById<ImageView>(R.id.iv_modelpage).setImageResource(R.drawable.model_p)
        findViewById<ImageView>(R.id.iv_musicpage).setImageResource(R.drawable.music_p)
        findViewById<ImageView>(R.id.iv_mepage).setImageResource(R.drawable.me_p)
        findViewById<TextView>(R.id.tv_homepage).setTextColor(getColor(R.color.desccolor))
        findViewById<TextView>(R.id.tv_modelpage).setTextColor(getColor(R.color.desccolor))
        findViewById<TextView>(R.id.tv_musicpage).setTextColor(getColor(R.color.desccolor))
        findViewById<TextView>(R.id.tv_mepage).setTextColor(getColor(R.color.desccolor))

    }

    /**
     * id 0 to 3 picks home, model, music or me. Any other id leaves every page hidden and every
     * tab inactive.
     */
    private fun showPage(id: Int) {
        val tran = supportFragmentManager.beginTransaction()
        hideFragment(tran)
        resetTabs()
        when (id) {
            0 -> {
                findViewById<ImageView>(R.id.iv_homepage).setImageResource(R.drawable.home_d)
                findViewById<TextView>(R.id.tv_homepage).setTextColor(getColor(R.color.theme))
                tran.show(fmHome)
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_modelpage).setImageResource(R.drawable.model_d)
                findViewById<TextView>(R.id.tv_modelpage).setTextColor(getColor(R.color.theme))
                tran.show(fmModel)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_musicpage).setImageResource(R.drawable.music_d)
                findViewById<TextView>(R.id.tv_musicpage).setTextColor(getColor(R.color.theme))
                tran.show(fmMusic)
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_mepage).setImageResource(R.drawable.me_d)
                findViewById<TextView>(R.id.tv_mepage).setTextColor(getColor(R.color.theme))
                tran.show(fmMe)
            }
        }
        tran.commit()
    }

    private fun showExitDialog() {
        val exitDialog = ExitDialog(this)
        val btnExit = exitDialog.findViewById<TextView>(R.id.btn_exit)
        val btnEnter = exitDialog.findViewById<TextView>(R.id.btn_enter)
        exitDialog.show()
        val defaultDisplay = windowManager.defaultDisplay
        val attributes = exitDialog.window?.attributes
        // The dialog takes 90% of the display width and 50% of its height; a 1080×2400 display
        // gives 972×1200.
        attributes?.width = (defaultDisplay.width * 0.9).toInt()
        attributes?.height = (defaultDisplay.height * 0.5).toInt()
        exitDialog.window?.attributes = attributes
        // The exit button is enabled one second after the dialog is shown.
        Handler(mainLooper).postDelayed({ btnExit.isEnabled = true }, 1000)
        btnExit.setOnClickListener {
            exitDialog.dismiss()
            finish()
        }
        btnEnter.setOnClickListener {
            exitDialog.dismiss()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first back event is handled, so holding back does not reopen the dialog.
        // Returning true keeps the activity open; only the dialog's exit button calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            // The DaStar call is made only when the VIP flag is off.
            if (!MainApp.ISVIP) {
                DaStar.get().getDaCpAd(this)
            }
            showExitDialog()

            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe
    fun onMessageEvent(info: String?) {
        if (info == "isvip") {
            noad = true
        } else if (info == "intvip") {
            noad = false
        }
    }
}
