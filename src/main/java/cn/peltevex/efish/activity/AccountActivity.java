/*
 * Runs the account screen: WeChat login, logout, account cancellation, the order list and
 * returning the user's name and avatar to the caller. Login is a chain: login() sends a WeChat
 * auth request, the app's answer comes back as a WeiXin event through EventBus, getAccessToken
 * trades the code for a token and openid, and getWeiXinUserInfo saves the profile and login flags
 * before starting an order query. Login state lives in two places that are kept in step: SPUtil
 * preferences and the static flags on MainApp. Logout and cancellation both end in clearLogin,
 * which resets both stores and empties the local order table.
 */
package cn.peltevex.efish.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.peltevex.efish.MainApp;
import cn.peltevex.efish.R;
import cn.peltevex.efish.privacyview.SPUtil;
import cn.peltevex.efish.wxpay.Constant;
import cn.peltevex.efish.wxpay.bean.WeiXin;
import cn.peltevex.efish.wxpay.bean.WeiXinInfo;
import cn.peltevex.efish.wxpay.bean.WeiXinToken;
import cn.peltevex.efish.wxpay.database.DBHelper;
import cn.peltevex.efish.wxpay.utils.VipCheckUtil;

import com.ansen.http.net.HTTPCaller;
import com.ansen.http.net.RequestDataCallback;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnBackPressedListener;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.style.IOSStyle;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class AccountActivity extends AppCompatActivity implements View.OnClickListener {

    private CardView cd_orderlist, cd_login, cd_logout, cd_cancel;
    private ImageView iv_webBack;
    /**
     * Filled only by getWeiXinUserInfo; feedback returns them to the caller only when both are
     * non-empty.
     */
    private String NickName="";
    private String HeaderImage="";
    private IWXAPI wxAPI;
    /**
     * Set from a successful token answer and also saved under TOKEN and OPENID.
     */
    private String AccessToken = "";
    private String OpenId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Must be registered before WeiXin events are posted or the login result is lost;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // The third argument asks the WeChat SDK to check the app signature.
        wxAPI = WXAPIFactory.createWXAPI(this, Constant.APP_ID, true);
        wxAPI.registerApp(Constant.APP_ID);//注册微信
        initView();
    }

    private void initView() {
        cd_orderlist = findViewById(R.id.cd_orderlist);
        cd_orderlist.setOnClickListener(this);
        cd_login = findViewById(R.id.cd_login);
        cd_login.setOnClickListener(this);
        cd_logout = findViewById(R.id.cd_logout);
        cd_logout.setOnClickListener(this);
        iv_webBack = findViewById(R.id.iv_webBack);
        iv_webBack.setOnClickListener(this);
        cd_cancel = findViewById(R.id.cd_cancel);
        cd_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cd_orderlist) {
                // Re-reads ISLOGIN from preferences before checking, so a login saved elsewhere
                // counts; the other branches use the static flag as it stands.
                MainApp.ISLOGIN =(boolean) SPUtil.get(this,"ISLOGIN",false);
                if (MainApp.ISLOGIN) {
                    Intent intent = new Intent(this, CheckOrderActivity.class);
                    startActivity(intent);
                } else {
                    PopTip.show("请先登录").iconWarning();
                    return;
                }
        } else if (id == R.id.cd_cancel) {
                if (MainApp.ISLOGIN) {
                    // The confirm button runs cancel(); both listeners return false, which lets
                    // the dialog close.
                    MessageDialog.show("确定注销吗？", "注销账号后，所有购买记录都将会销毁，无法恢复！", "确定","取消")
                            .setStyle(IOSStyle.style())
                            .setButtonOrientation(LinearLayout.VERTICAL)
                            .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                                @Override
                                public boolean onClick(MessageDialog baseDialog, View v) {
                                    //点击确定按钮后，会触发此回调，并默认关闭对话框
                                    cancel();
                                    return false;
                                }
                            })
                            .setCancelButton(new OnDialogButtonClickListener<MessageDialog>() {
                                @Override
                                public boolean onClick(MessageDialog baseDialog, View v) {
                                    //点击取消按钮后，会触发此回调，并默认关闭对话框
                                    return false;
                                }
                            });
                } else {
                    PopTip.show("未登录").iconError();
                    return;
                }
        } else if (id == R.id.cd_login) {
                // Login is refused only when logged in and not logged out. For example, ISLOGIN
                // true with ISLOGOUT true still allows a new login.
                if (MainApp.ISLOGIN && !MainApp.ISLOGOUT) {
                    PopTip.show("您已登录，无需重复登录").iconWarning();
                } else {
                    login();
                }
        } else if (id == R.id.cd_logout) {
                if (!MainApp.ISLOGIN) {
                    PopTip.show("未登录").iconError();
                    return;
                } else {
                    logout();
                    PopTip.show("已退出登录!").iconSuccess();
                }
        } else if (id == R.id.iv_webBack) {
                feedback();
        }
    }


    /**
     * Clears all stored login state, then sets an empty nickname and avatar as the result so the
     * caller blanks its display.
     */
    private void logout() {
        clearLogin(this);
        Intent intent = new Intent();
        intent.putExtra("nickname", "");
        intent.putExtra("headerimage", "");
        setResult(RESULT_OK, intent);
        // Posted sticky so a subscriber that registers later still receives the string.
        EventBus.getDefault().postSticky("intvip");
    }

    /**
     * Clears the saved login, the kept orders and the flags; LoginUtil does the same when the
     * saved token no longer holds.
     */
    public static void clearLogin(Context context) {
        // These keys must match the ones written in getAccessToken and getWeiXinUserInfo,
        // including "HEARDERIMAGE", or stale values stay behind.
        SPUtil.put(context, "LOGIN_CODE", "");
        SPUtil.put(context, "TOKEN", "");
        SPUtil.put(context, "OPENID", "");
        SPUtil.put(context, "NICKNAME", "");
        SPUtil.put(context, "HEARDERIMAGE", "");
        SPUtil.put(context, "ISLOGIN", false);
        SPUtil.put(context, "ISLOGOUT", true);
        SPUtil.put(context, "ISVIP", false);
        // Removes the locally kept orders so a later login starts without them.
        deleteTable(context);
        // The static flags are reset after the preferences, so both stores agree once this
        // returns.
        MainApp.ISLOGIN = false;
        MainApp.ISLOGOUT = true;
        MainApp.ISVIP = false;
    }

    private void cancel() {
        // Sends Constant.OPENID, which getWeiXinUserInfo sets at login, to the pay server's
        // AccountOut endpoint.
        OkGo.<String>post(VipCheckUtil.PAY_SERVER + "/AccountOut")
                .params("openId", Constant.OPENID)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String status = null;
                        // An empty body is treated as a failure before any parsing is tried.
                        if (response.body().equals("")) {
                            PopTip.show("注销失败，请稍后再试!").iconError();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            status = jsonObject.getString("status");
                        } catch (JSONException e) {
                            // An answer that is not JSON with a status, such as an error page.
                            PopTip.show("注销失败，请稍后再试!").iconError();
                            return;
                        }

                        // "200" and "201" both count as success and log out locally. "403" and
                        // "400" only show an error. Any other status changes nothing and is only
                        // logged.
                        switch (status) {
                            case "200":
                                logout();
                                PopTip.show("注销成功!").iconSuccess();
                                break;
                            case "201":
                                logout();
                                PopTip.show("注销成功!").iconSuccess();
                                break;
                            case "403":
                                PopTip.show("查询失败!").iconError();
                                break;
                            case "400":
                                PopTip.show("参数错误!").iconError();
                                break;
                            default:
                                break;
                        }
                        Log.d("onSuccess", response.body() + ";");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.d("onError",response+";");
                        PopTip.show("注销失败，请稍后再试!").iconError();
                    }
                });
    }

    public static void deleteTable(Context context) {
        // Returns early when the database file is absent, so no database is opened just to delete
        // from it.
        File databaseFile = context.getDatabasePath("skyeyemapvip.db");
        if (!databaseFile.exists()) return; //如果数据库文件不存在，什么都不做。

        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Deletes every row of the info table but keeps the table itself.
        db.execSQL("delete from " +"info" );

        db.close();
    }

    /**
     * 订阅者
     *
     * @param event eventBus传递过来的参数
     */
    @Subscribe
    public void onEventMainThread(WeiXin event) {
        // A null event is reported as a network problem and nothing else happens.
        if (event == null) {
            PopTip.show("请检查网络连接!").iconError();
            return;
        }
        // Only type 1 changes state. Types 2 and 3 only log the WeChat error code.
        if (event.getType() == 1) {//表示登录
            // An empty code ends the flow with no message.
            if (!event.getCode().equals("")) {//判断code是否为空，是否登录成功了
                // The code is saved before the exchange, so it is kept even if the token request
                // fails.
                SPUtil.put(this, "LOGIN_CODE", event.getCode());
                getAccessToken(event.getCode());
            }

        } else if (event.getType() == 2) {//表示分享
            switch (event.getErrCode()) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED://分享被拒绝
                    Log.i("WeChatAuth", "微信分享被拒绝.....");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://分享被取消
                    Log.i("WeChatAuth", "微信分享取消.....");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Log.i("WeChatAuth", "微信分享成功.....");
                    break;
            }
        } else if (event.getType() == 3) {//微信支付
            if (event.getErrCode() == BaseResp.ErrCode.ERR_OK) {
                Log.i("WeChatAuth", "微信支付成功.....");
            }
        }
    }


    /**
     * Needs the WeChat app. The request goes to it, and the answer arrives later through
     * onEventMainThread rather than as a return value.
     */
    public void login() {
        if (!wxAPI.isWXAppInstalled()) {
            PopTip.show("请先安装微信").iconError();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // This scope is what allows the later userinfo call to return a nickname and avatar.
        req.scope = "snsapi_userinfo";
        // The current time in milliseconds gives each request a distinct state value.
        req.state = String.valueOf(System.currentTimeMillis());
        wxAPI.sendReq(req);
    }


    public void getAccessToken(String code) {
        // Exchanges the one-time code for an access token and openid using the app id and secret.
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Constant.APP_ID + "&secret=" + Constant.WECHAT_SECRET + "&code=" + code + "&grant_type=authorization_code";
        //获取AccessToken
        HTTPCaller.getInstance().get(WeiXinToken.class, path, null, new RequestDataCallback<WeiXinToken>() {
            @Override
            public void dataCallback(WeiXinToken obj) {
                // An errcode of 0 means success. Any other value shows WeChat's errmsg and stores
                // nothing.
                if (obj.getErrcode() == 0) {
                    // Takes the token object directly, so it does not depend on the fields set
                    // below. Its own answer arrives later, in its callback.
                    getWeiXinUserInfo(obj);
                    AccessToken = obj.getAccess_token();
                    OpenId = obj.getOpenid();
                    SPUtil.put(AccountActivity.this, "TOKEN", AccessToken);
                    SPUtil.put(AccountActivity.this, "OPENID", OpenId);
                    Log.i("WeChatAuth", "收到eventbus请求 type:" + (AccessToken == null || AccessToken.isEmpty() ? "" : "***"));

                } else {
                    PopTip.show(obj.getErrmsg()).iconError();
                }
            }
        });
    }

    public void getWeiXinUserInfo(WeiXinToken weiXinToken) {
        String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + weiXinToken.getAccess_token() + "&openid=" + weiXinToken.getOpenid();
        //获取微信用户信息
        HTTPCaller.getInstance().get(WeiXinInfo.class, path, null, new RequestDataCallback<WeiXinInfo>() {
            @Override
            public void dataCallback(WeiXinInfo obj) {
                // Everything from here on runs only when the userinfo request answers; until then
                // the user is not marked as logged in.
                NickName = obj.getNickname();
                HeaderImage = obj.getHeadimgurl();
                SPUtil.put(AccountActivity.this, "NICKNAME", NickName);
                SPUtil.put(AccountActivity.this, "HEARDERIMAGE", HeaderImage);
                SPUtil.put(AccountActivity.this, "ISLOGIN", true);
                SPUtil.put(AccountActivity.this, "ISLOGOUT", false);
                // cancel() later sends this value, so cancellation needs a login made in this
                // process.
                Constant.OPENID = obj.getOpenid();
                MainApp.ISLOGIN = true;
                MainApp.ISLOGOUT = false;
                Log.i("WeChatAuth", "头像地址:" + HeaderImage + "昵称：" + NickName);
                PopTip.show("登录成功!").iconSuccess();
                // Shown just before the background order query starts.
                WaitDialog.show("正在查询订单，请稍等").setOnBackPressedListener(new OnBackPressedListener<WaitDialog>() {
                    @Override
                    public boolean onBackPressed(WaitDialog baseDialog) {
                        return false;
                    }
                });
                // ISLOGIN was set to true just above, so the query always starts.
                if (MainApp.ISLOGIN) {
                    // Runs the order query on a new thread rather than inside this callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            VipCheckUtil.getorder(AccountActivity.this);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * With both values present, returns them as the result; otherwise finishes without a new
     * result, so one set earlier by logout stays in place.
     */
    private void feedback() {
        if (!NickName.equals("")&&!HeaderImage.equals("")){
            Intent intent = new Intent();
            intent.putExtra("nickname", NickName);
            intent.putExtra("headerimage", HeaderImage);
            setResult(RESULT_OK, intent);
            finish();
        }else finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home both go through feedback and are consumed by returning true. Other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            feedback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
