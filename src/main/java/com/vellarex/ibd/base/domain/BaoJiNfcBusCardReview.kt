package com.vellarex.ibd.base.domain

/** Names of the NFC card types that need the annual review. */
object BaoJiNfcBusCardReview {
    private val types = mapOf("01" to "普通卡", "05" to "学生卡", "07" to "老年卡")

    fun getCardType(cardType: String?): String = types[cardType] ?: "其他卡"
}
