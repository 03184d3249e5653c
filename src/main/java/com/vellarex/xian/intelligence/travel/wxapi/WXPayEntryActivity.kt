package com.vellarex.xian.intelligence.travel.wxapi

import com.vellarex.model.pay.WXPayBaseActivity

//微信支付
class WXPayEntryActivity : WXPayBaseActivity() {
}
