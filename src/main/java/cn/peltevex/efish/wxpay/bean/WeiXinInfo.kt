package cn.peltevex.efish.wxpay.bean

/** WeChat's sns/userinfo answer, under the JSON's own names. */
class WeiXinInfo(val openid: String? = null, val nickname: String? = null, val headimgurl: String? = null)
