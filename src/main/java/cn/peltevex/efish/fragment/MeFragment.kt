/*
 * Shows the user's profile tab with nickname, avatar and VIP suffix, and wires its cards to
 * payment, terms, account and contact screens. The header is filled along three paths: login()
 * when the view is created, the AccountActivity result, and the "islogin" EventBus message. Each
 * path re-reads ISVIP from SPUtil before setting the nickname text. Avatars are fetched by
 * loadHeaderImage on a background thread and posted to the UI thread. The EventBus subscription
 * lasts from onViewCreated to onDestroyView, so messages arrive only while the fragment has a
 * view.
 */
package cn.peltevex.efish.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import cn.hhw.da.core.DaStar
import cn.peltevex.efish.MainApp
import cn.peltevex.efish.R
import cn.peltevex.efish.activity.AccountActivity
import cn.peltevex.efish.activity.PayActivity
import cn.peltevex.efish.privacyview.SPUtil
import cn.peltevex.efish.privacyview.TermActivity
import cn.peltevex.efish.wxpay.Constant

import java.net.HttpURLConnection
import java.net.URL

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MeFragment : Fragment() {
    /**
     * Kept as a property initializer because AndroidX requires registerForActivityResult before
     * the fragment is created. Only RESULT_OK with data is handled. An empty nickname or image
     * resets the header to the prompt and launcher icon. Otherwise the avatar is loaded and
     * "--VIP" is appended when the stored flag is true, so "Tom" becomes "Tom--VIP".
     */
    private val accountLauncher: ActivityResultLauncher<Intent> = registerForActivityResult( ActivityResultContracts.StartActivityForResult()
     ) { result ->
            if(result.resultCode == Activity.RESULT_OK && result.data != null) {
                val nickname= result.data?.getStringExtra("nickname")
                val headerimage= result.data?.getStringExtra("headerimage")
                Log.i("accountLauncher", "头像地址:"+headerimage+"昵称："+nickname)
                if (headerimage.equals("") || nickname.equals("")) {
                    requireView().findViewById<TextView>(R.id.tv_nickname).text = "请先登录"
                    requireView().findViewById<ImageView>(R.id.iv_headerimage).setImageResource(R.mipmap.ic_launcher)
                }else{
                    loadHeaderImage(headerimage!!)
                    // Refreshes MainApp.ISVIP from the SPUtil store before choosing the label, so
                    // the in-memory flag matches what was saved.
                    MainApp.ISVIP = SPUtil[requireActivity(), "ISVIP", false] as Boolean
                    if (MainApp.ISVIP) {
                        requireView().findViewById<TextView>(R.id.tv_nickname).text = nickname + "--VIP"
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_nickname).text = nickname
                    }
                }

            }
        }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The DaStar request runs only for non-VIP users and names FL_me as its container; the
        // "isvip" message later hides that same FrameLayout.
        if(!MainApp.ISVIP){
            DaStar.get().getDaBlsAd(activity,"hight",90,"containerid","FL_me")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fm_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with each view, as onDestroyView unregisters, so a recreated view gets events.
        EventBus.getDefault().register(this)
        // Fills the header from the Constant values when the user is already signed in.
        login()

        requireView().findViewById<CardView>(R.id.cd_vip).setOnClickListener {
            startActivity(Intent(activity, PayActivity::class.java))
        }

        requireView().findViewById<CardView>(R.id.cd_feedback).setOnClickListener {
            // Both buttons have empty handlers and only dismiss; with setCancelable(false),
            // tapping outside or pressing back does not close it.
            AlertDialog.Builder(requireActivity()).setTitle("问题反馈").setMessage("请发送邮件到 support@mail.example").setCancelable(false)
                .setPositiveButton("确定", { dialog, which ->
                }).setNegativeButton("取消", { dialog, which -> }).create().show()
        }

        requireView().findViewById<CardView>(R.id.cd_pri).setOnClickListener {
            val intent = Intent(activity, TermActivity::class.java)
            // TermActivity is shared by both cards, and the "type" extra picks Privacy here or
            // Term below.
            intent.putExtra("type","Privacy")
            startActivity(intent)
        }

        requireView().findViewById<CardView>(R.id.cd_ter).setOnClickListener {
            val intent = Intent(activity, TermActivity::class.java)
            intent.putExtra("type","Term")
            startActivity(intent)
        }

        requireView().findViewById<CardView>(R.id.cd_account).setOnClickListener {
            val intent = Intent(activity, AccountActivity::class.java)
            // The card and the nickname text both go through accountLauncher so that the result
            // handler can update the header.
            accountLauncher.launch(intent)
        }
        requireView().findViewById<TextView>(R.id.tv_nickname).setOnClickListener {
            val intent = Intent(activity, AccountActivity::class.java)
            accountLauncher.launch(intent)
        }

        requireView().findViewById<CardView>(R.id.cd_ser).setOnClickListener {
            AlertDialog.Builder(requireActivity())
                .setTitle("联系客服").setMessage("客服邮箱:support@mail.example")
                .setCancelable(false).setPositiveButton("确定") { _, _ -> }
                .setNegativeButton("取消") { _, _ -> }.create().show()
        }
    }

    /**
     * Messages are plain strings, and each of the three checks is tested on its own; a null or
     * unknown message matches none and changes nothing.
     */
    @Subscribe
    fun onMessageEvent(msg: String?) {
        if(msg.equals("isvip")){
            // INVISIBLE keeps FL_me's space in the layout, unlike GONE.
            requireView().findViewById<FrameLayout>(R.id.FL_me).visibility = View.INVISIBLE
        }
        if(msg.equals("intvip")){
            requireView().findViewById<ImageView>(R.id.iv_headerimage).setImageResource(R.mipmap.ic_launcher)
            requireView().findViewById<TextView>(R.id.tv_nickname).text = "请先登录"
        }

        if (msg.equals("islogin")){
            val nickname = SPUtil[requireActivity(),"NICKNAME",""].toString()
            val image = SPUtil[requireActivity(), "HEARDERIMAGE", ""].toString()
            Log.d("onEventMainThread",nickname+image)
            MainApp.ISVIP = SPUtil[requireActivity(), "ISVIP", false] as Boolean
            loadHeaderImage(image)
            // A plain @Subscribe runs on the posting thread, so the text update is posted to the
            // UI thread; loadHeaderImage does its own threading.
            requireActivity().runOnUiThread {
                if (MainApp.ISVIP) {
                    requireView().findViewById<TextView>(R.id.tv_nickname).text =
                        nickname + "--VIP"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_nickname).text = nickname
                }
            }
        }
    }
    private fun login(){
        // Does nothing when MainApp.ISLOGOUT is true or either Constant value is empty, leaving
        // the layout's default header.
        if(!MainApp.ISLOGOUT){
            if (!Constant.HEADER_IMAGE.equals("") && !Constant.NICK_NAME.equals("")) {
                loadHeaderImage(Constant.HEADER_IMAGE)
                MainApp.ISVIP = SPUtil[requireActivity(), "ISVIP", false] as Boolean
                if (MainApp.ISVIP) {
                    requireView().findViewById<TextView>(R.id.tv_nickname).text =
                        Constant.NICK_NAME + "--VIP"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_nickname).text = Constant.NICK_NAME
                }
            }
        }
    }

    private fun loadHeaderImage(url: String) {
        // Starts a new thread on each call with a 2000 ms read timeout, and only an HTTP 200
        // response is decoded. Any exception, such as a malformed URL or a timeout, is printed and
        // leaves the current avatar in place.
        Thread {
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.readTimeout = 2000
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    // use closes the stream even if decoding throws; decodeStream returns null for
                    // undecodable data, and that null is then passed to setImageBitmap.
                    val bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                    // The view is gone if the user left while the image loaded.
                    requireActivity().runOnUiThread {
                        view?.findViewById<ImageView>(R.id.iv_headerimage)
                            ?.setImageBitmap(bitmap)
                    }
                }
                conn.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so no event reaches the fragment while it
        // has no view and requireView would throw.
        EventBus.getDefault().unregister(this)
    }
}
