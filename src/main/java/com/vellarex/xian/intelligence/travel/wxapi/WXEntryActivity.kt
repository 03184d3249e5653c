/*
 * Declares no members; all its behaviour is inherited from WXPayBaseActivity.
 */
package com.vellarex.xian.intelligence.travel.wxapi

import com.vellarex.model.pay.WXPayBaseActivity

class WXEntryActivity : WXPayBaseActivity() {
}
