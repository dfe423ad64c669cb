// Stand-in for the DaStar ad SDK (an ad service, not served here): a plain placeholder for each ad.
package cn.hhw.da.core

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView

class DaStar private constructor() {
    /** A banner of the given height (dp) in the container whose id name is containerName. */
    fun getDaBlsAd(activity: Activity?, heightName: String, height: Int, containerKey: String, containerName: String) {
        val decor = activity?.window?.decorView ?: return
        decor.post {
            val id = activity.resources.getIdentifier(containerName, "id", activity.packageName)
            val container = decor.findViewById<ViewGroup>(id) ?: return@post
            container.addView(TextView(activity).apply {
                text = "广告"
                this.height = (height * resources.displayMetrics.density).toInt()
            })
        }
    }

    /** An interstitial: a dialog that a tap outside closes. */
    fun getDaCpAd(activity: Activity) {
        Dialog(activity).apply {
            setContentView(TextView(activity).apply { text = "广告"; setPadding(96, 96, 96, 96) })
            setCanceledOnTouchOutside(true)
            show()
        }
    }

    companion object {
        private val instance = DaStar()

        @JvmStatic
        fun get() = instance
    }
}
