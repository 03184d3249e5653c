/*
 * Event data class carrying a single integer position.
 */
package com.vellarex.ibd.smart.model.xian.iccard.event

data class MoneyDefineChoseEvent(val position:Int)
