package cn.peltevex.efish.privacyview

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import cn.hhw.da.core.DaStar
import cn.peltevex.efish.MainApp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

object AppUtil {
    /** The channel that the manifest's UMENG_CHANNEL meta-data names. */
    @JvmStatic
    fun getMetaDataFromApp(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }

    /** Shows a non-VIP user an interstitial about one time in three. */
    @JvmStatic
    fun RandomChapin(activity: Activity) {
        if (!MainApp.ISVIP && Random().nextInt(3) == 0) {
            DaStar.get().getDaCpAd(activity)
        }
    }

    /** Shows a non-VIP user one interstitial a day; the day is kept under "ADDAY". */
    @JvmStatic
    fun getTodayAd(activity: Activity) {
        val today = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())
        if (!MainApp.ISVIP && SPUtil[activity, "ADDAY", ""] != today) {
            SPUtil.put(activity, "ADDAY", today)
            DaStar.get().getDaCpAd(activity)
        }
    }
}
