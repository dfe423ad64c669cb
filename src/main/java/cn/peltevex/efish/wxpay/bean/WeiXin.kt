package cn.peltevex.efish.wxpay.bean

/**
 * A WeChat answer as WXEntryActivity and WXPayEntryActivity post it: type 1 login (with its
 * code), 2 share, 3 pay.
 */
class WeiXin(val type: Int, val errCode: Int, val code: String)
