/*
 * Sets up app-wide services when the process starts. It reads the channel from app metadata,
 * configures the shared HTTP clients, registers the WeChat API and restores saved login, VIP and
 * token values into static fields. It also pre-initializes analytics with that channel and applies
 * global dialog styling. A lifecycle callback counts started activities and calls
 * AppUtil.RandomChapin when the app comes to the foreground.
 */
package cn.peltevex.efish;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.peltevex.efish.privacyview.AppUtil;
import cn.peltevex.efish.privacyview.SPUtil;
import cn.peltevex.efish.wxpay.Constant;

import com.ansen.http.entity.HttpConfig;
import com.ansen.http.net.HTTPCaller;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.style.IOSStyle;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MainApp extends Application implements IWXAPIEventHandler {
    private IWXAPI mWXAPI;
    /**
     * Holds this default only until onCreate replaces it with the value read from app metadata.
     */
    public static  String INITCHANNEL = "adtest1202";
    private ActivityLifecycleCallbacksImpl mActivityLifecycleCallbacksImpl;
    /**
     * Static flags read by other classes; onCreate overwrites them with stored values, defaulting
     * to not logged in, not VIP and logged out.
     */
    public static Boolean ISLOGIN = false;
    public static Boolean ISVIP = false;
    public static Boolean ISLOGOUT = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before UMConfigure.preInit below, which is given this channel.
        INITCHANNEL = AppUtil.getMetaDataFromApp(getApplicationContext());
        final HttpConfig httpConfig = new HttpConfig();
        httpConfig.setAgent(true);
        //是否打印log
        httpConfig.setDebug(true);
        //设置tag
        httpConfig.setTagName("ansen");
        //请求公共参数
        httpConfig.addCommonField("pf", "android");
        httpConfig.addCommonField("version_code", "1");
        // Installed only after all fields are set, so every request carries pf=android and
        // version_code=1.
        HTTPCaller.getInstance().setHttpConfig(httpConfig);
        OkGo.getInstance().init(this);
        mWXAPI = WXAPIFactory.createWXAPI(this, Constant.APP_ID, true);
        mWXAPI.registerApp(Constant.APP_ID);
        // The casts assume these keys were stored as Strings; an absent key yields the
        // empty-string default.
        Constant.WXTOKEN = (String) SPUtil.get(this, "TOKEN", "");
        Constant.OPENID = (String) SPUtil.get(this, "OPENID", "");
        Constant.NICK_NAME = (String) SPUtil.get(this, "NICKNAME", "");
        Constant.HEADER_IMAGE = (String) SPUtil.get(this, "HEARDERIMAGE", "");
        ISLOGOUT = (Boolean) SPUtil.get(this, "ISLOGOUT", true);
        ISLOGIN = (Boolean) SPUtil.get(this, "ISLOGIN", false);
        ISVIP = (Boolean) SPUtil.get(this, "ISVIP", false);
        Log.d("Constant", ISLOGOUT + "1332131" + ISLOGIN);
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", INITCHANNEL);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//自动采集页面
        DialogX.init(this);
        DialogX.globalStyle = new IOSStyle();
        DialogX.globalTheme = DialogX.THEME.AUTO;
        mActivityLifecycleCallbacksImpl = new ActivityLifecycleCallbacksImpl();
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacksImpl);
    }

    /**
     * Number of activities that are started but not yet stopped; it is static, so every callback
     * instance shares one count.
     */
    private static int activityCounter;
    private class  ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {


        }


        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // 应用回到前台时（第一个可见的Activity）随机展示插屏
            if (++activityCounter == 1 &&( !activity.getClass().getSimpleName().equals("SplashActivity") && !activity.getClass().getSimpleName().equals("PayActivity"))) {
                AppUtil.RandomChapin(activity);
            }

        }



        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // Balances the increment in onActivityStarted; a new activity starts before the old
            // one stops, so switching screens never drops the count to zero.
            activityCounter--;
        }



        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }
        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    public IWXAPI getWXAPI() {
        return mWXAPI;
    }

    /**
     * WeChat requests and responses are ignored here.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

}
