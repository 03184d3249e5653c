/*
 * Picks the fragment for a customized-bus card tab and holds fixed choice lists for the forms.
 */
package com.vellarex.ibd.smart.model.custom.bus.config

import android.os.Bundle
import com.vellarex.customize.bus.http.bean.PageCardInfo
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.home.CustomizedHomeFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.recruit.RecruitLineFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.xian.PreSaleLineFragmentFragment

/** The page of a customized-bus card: recruiting ("3"), pre-sale ("9"), else the card's lines or goods. */
fun getLineTypeMenuPage(card: PageCardInfo, arguments: Bundle): BaseFragment {
    // The card is serialised once and passed on as JSON, by newInstance or under "pageCard".
    val pageCard = BaseModelApplication.getGson().toJson(card)
    // Card type "3" returns here directly, so RecruitLineFragment gets neither tabName nor the
    // copied arguments, only what newInstance passes.
    val page = when (card.cardType) {
        "3" -> return RecruitLineFragment.newInstance(card.cardName, pageCard)
        "9" -> PreSaleLineFragmentFragment()
        else -> CustomizedHomeFragment()
    }
    page.tabName = card.cardName
    // Bundle(arguments) copies the caller's bundle, so the added keys leave the original
    // unchanged.
    page.arguments = Bundle(arguments).apply { putString("cardName", card.cardName); putString("pageCard", pageCard) }
    return page
}

/** "1".."max", the choices of a passenger count. */
fun getNumList(max: Int): Array<String> = Array(max) { (it + 1).toString() }

val middleInfoGrade = arrayOf("初一", "初二", "初三", "高一", "高二", "高三")

/**
 * "1班" through "20班".
 */
val middleInfoClass = Array(20) { "${it + 1}班" }
