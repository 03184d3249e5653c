/*
 * Shared constant holding the display name of the electronic bus card.
 */
package com.vellarex.ibd.smart.model.xian.iccard.event

const val CARD_NAME: String = "电子公交卡"
