/*
 * EventBus message with a code; the face pages post 1 and 100.
 */
package com.vellarex.ibd.smart.model.xian.iccard.event

data class ClosePageEvent(val code:Int)
