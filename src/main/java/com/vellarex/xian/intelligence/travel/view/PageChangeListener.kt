/*
 * Declares a single callback that receives a page switch as a string.
 */
package com.vellarex.xian.intelligence.travel.view

interface PageChangeListener {
    /**
     * 页面切换监听
     */
    fun onPageChanged(obj: String)
}
