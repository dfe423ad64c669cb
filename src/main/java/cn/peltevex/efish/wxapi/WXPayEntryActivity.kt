package cn.peltevex.efish.wxapi

/** The screen that WeChat Pay calls back; its answer becomes a type-3 WeiXin event. */
class WXPayEntryActivity : WXEntryActivity()
