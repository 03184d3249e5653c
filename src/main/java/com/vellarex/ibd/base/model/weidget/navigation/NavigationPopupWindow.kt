/*
 * Builds a full-width popup with one row per map app plus a cancel row. Each row's URI carries the
 * start and end coordinates and a travel mode chosen from type. A tap dismisses the popup first,
 * then launches the row's URI if it has one. show() anchors the popup at the bottom of the
 * activity's decor view.
 */
package com.vellarex.ibd.base.model.weidget.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.vellarex.ibd.base.model.util.ToastUtil

/**
 * Offers the map apps to navigate from [start] to [end] (lat, lng); type "2" walking, else driving.
 * A map app that is not installed gets a toast.
 */
class NavigationPopupWindow(
    private val context: Context, private val start: DoubleArray, private val end: DoubleArray, private val type: String
) : PopupWindow(context) {
    init {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.WHITE) }
        // Only the exact string "2" walks; any other type drives.
        val walk = type == "2"
        // mapOf keeps insertion order, so the rows appear in this order with cancel last.
        mapOf(
            "高德地图" to "amapuri://route/plan/?slat=${start[0]}&slon=${start[1]}&dlat=${end[0]}&dlon=${end[1]}&dev=0&t=${if (walk) 2 else 0}",
            "百度地图" to "baidumap://map/direction?origin=${start[0]},${start[1]}&destination=${end[0]},${end[1]}&mode=${if (walk) "walking" else "driving"}&coord_type=gcj02",
            "腾讯地图" to "qqmap://map/routeplan?type=${if (walk) "walk" else "drive"}&fromcoord=${start[0]},${start[1]}&tocoord=${end[0]},${end[1]}",
            "取消" to ""
        ).forEach { (name, uri) ->
            list.addView(TextView(context).apply {
                text = name
                gravity = Gravity.CENTER
                setPadding(0, 36, 0, 36)
                // Cancel's URI is empty, so tapping it only dismisses.
                setOnClickListener { dismiss(); if (uri.isNotEmpty()) open(name, uri) }
            })
        }
        contentView = list
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
    }

    private fun open(name: String, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // resolveActivity returns null when no installed app handles the scheme. The toast then
        // names the missing app instead of startActivity being called with nothing to open.
        if (intent.resolveActivity(context.packageManager) == null) ToastUtil.showLongToast(context, "您还未安装$name")
        else context.startActivity(intent)
    }

    /**
     * The cast means this popup must be built with an Activity context.
     */
    fun show() = showAtLocation((context as Activity).window.decorView, Gravity.BOTTOM, 0, 0)
}
