/*
 * Applies a shared AMap setup to a MapView: zoom limited to levels 12 to 19, custom style files,
 * fixed gesture and control settings, and optionally the user's location marker. The
 * plain-function form uses the defaults, so traffic stays off and location is shown.
 */
package com.vellarex.ibd.base.model.base

import android.graphics.Color
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.MyLocationStyle
import com.vellarex.ibd.base.model.app.AssetsFileHelper

/**
 * description：地图工具扩展函数
 */


fun setBaseSetting(mapView: MapView) = mapView.setBaseSetting()

/**
 * 默认地图控件配置
 */
fun MapView.setBaseSetting(isTraffic: Boolean = false,isUserLocation: Boolean = true) {
    val aMap = this.map
    // 最小缩放等级
    aMap.minZoomLevel = 12f
    //最大缩放等级
    aMap.maxZoomLevel = 19f
    // 设置是否显示交通路况信息
    aMap.isTrafficEnabled = isTraffic

    val customMapStyleOptions = CustomMapStyleOptions()
        .setEnable(true)
        .setStyleDataPath(AssetsFileHelper.STYLE_FILE_PATH)
        .setStyleExtraPath(AssetsFileHelper.EXTRA_FILE_PATH)
    // Style data and extra files are read from the paths held by AssetsFileHelper.
    aMap.setCustomMapStyle(customMapStyleOptions)
    val uis = aMap.uiSettings
    // 是否 显示外部放大按钮
    uis.isZoomControlsEnabled = false
    // 设置倾斜手势
    uis.isTiltGesturesEnabled = false
    // 指南针
    uis.isCompassEnabled = true
    // 设置是否可以显示比例尺
    uis.isScaleControlsEnabled = true
    // 设置旋转手势
    uis.isRotateGesturesEnabled = false
    //设置logo位置
    uis.setLogoPosition(2)
    uis.isGestureScaleByMapCenter = true //以地图中心点为缩放中心进行缩放操作
    if (isUserLocation) {
        //定位蓝点样式
        val myLocationStyle = MyLocationStyle()
        // Location updates are requested every 2000 milliseconds.
        myLocationStyle.interval(2000)
        // Zero alpha on the circle's stroke and fill leaves only the location marker visible.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.myLocationType(5)
        aMap.myLocationStyle = myLocationStyle
        aMap.isMyLocationEnabled = true
    }

}
