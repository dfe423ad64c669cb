package cn.peltevex.efish.wxpay.bean

/** WeChat's sns/oauth2/access_token answer, under the JSON's own names. */
class WeiXinToken(
    val errcode: Int = 0,
    val errmsg: String? = null,
    val access_token: String? = null,
    val openid: String? = null
)
