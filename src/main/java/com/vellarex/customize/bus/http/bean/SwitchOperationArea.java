package com.vellarex.customize.bus.http.bean;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/** A group of lines on the area picker with its areas' outlines. Java: callers pass read-only lists and draw them as mutable ones. */
public class SwitchOperationArea {
    public final PageTagInfo pageTagInfo;
    public final List<List<LatLng>> list;

    public SwitchOperationArea(PageTagInfo pageTagInfo, List<List<LatLng>> list) {
        this.pageTagInfo = pageTagInfo;
        this.list = list;
    }
}
