package cn.peltevex.efish.wxpay;

/**
 * WeChat app keys (placeholders: the real ones are the publisher's) and the saved session that
 * MainApp restores at start.
 */
public class Constant {
    public static final String APP_ID = "wx0000000000000000";
    public static final String WECHAT_SECRET = "00000000000000000000000000000000";
    public static String WXTOKEN = "";
    public static String OPENID = "";
    public static String NICK_NAME = "";
    public static String HEADER_IMAGE = "";
}
