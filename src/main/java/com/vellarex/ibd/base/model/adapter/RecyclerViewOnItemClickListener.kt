/*
 * Feeds each touch a RecyclerView shows this listener into a GestureDetector. A tap or long press
 * is mapped to the row under the finger, and onItemClick or onItemLongClick is called with that
 * row's view and adapter position. Touches are only observed and never taken over, so scrolling
 * and widgets inside rows still get them.
 */
package com.vellarex.ibd.base.model.adapter

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Turns taps and long presses on a RecyclerView's rows into onItemClick/onItemLongClick with the row's position. */
abstract class RecyclerViewOnItemClickListener : RecyclerView.SimpleOnItemTouchListener() {
    private var detector: GestureDetector? = null

    abstract fun onItemClick(view: View, position: Int)

    abstract fun onItemLongClick(view: View, position: Int)

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Built on the first event and then kept; it captures that event's RecyclerView, so one
        // instance serves one list.
        val d = detector ?: GestureDetector(rv.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(ev: MotionEvent) = fire(rv, ev, false)

            override fun onLongPress(ev: MotionEvent) {
                fire(rv, ev, true)
            }
        }).also { detector = it }
        d.onTouchEvent(e)
        return false
    }

    private fun fire(rv: RecyclerView, ev: MotionEvent, long: Boolean): Boolean {
        // With no row under the point, or a row that has no adapter position, nothing is reported.
        val child = rv.findChildViewUnder(ev.x, ev.y) ?: return false
        val position = rv.getChildAdapterPosition(child)
        if (position == RecyclerView.NO_POSITION) return false
        if (long) onItemLongClick(child, position) else onItemClick(child, position)
        return true
    }
}
