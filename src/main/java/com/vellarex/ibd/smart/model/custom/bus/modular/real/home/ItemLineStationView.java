/*
 * Builds one list row for a line serving a station. The row has a name line with the line's
 * terminus, a second line with the next-bus description, and a one-pixel divider. When no bus info
 * exists, the second line shows the first and last times instead. setLineInfo fills both texts and
 * keeps the info. getBusReq later turns that info into an arrivals request, so the row must be
 * bound first or the request is null.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.home;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellarex.customize.bus.http.bean.LineStationBusPositionReq;
import com.vellarex.customize.bus.http.bean.RealBusBeansKt;
import com.vellarex.customize.bus.http.bean.StationLineInfo;

/** A line stopping at a nearby station: its name, where it goes, and its next bus. */
public class ItemLineStationView extends LinearLayout {
    private final TextView name = new TextView(getContext()), bus = new TextView(getContext());
    private final View divider = new View(getContext());
    private StationLineInfo lineInfo;

    public ItemLineStationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Eight dp is converted with the display density, so a density of 2.0 gives 16 px. The
        // value pads the row's top and the space under the bus text.
        int p = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, p, 0, 0);
        name.setTextSize(15);
        name.setTextColor(Color.parseColor("#FF333333"));
        bus.setTextSize(13);
        bus.setTextColor(Color.parseColor("#FFFF8F00"));
        bus.setPadding(0, 0, 0, p);
        divider.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
        addView(name);
        addView(bus);
        // The divider is always one pixel high, whatever the density.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public StationLineInfo getLineInfo() {
        return lineInfo;
    }

    public void setLineInfo(StationLineInfo info) {
        lineInfo = info;
        name.setText(info.getLineName() + "  开往 " + info.getEndStation());
        // When busInfo is present, its describe text is used. When it is absent, the row shows
        // "first-last" times joined by a hyphen.
        bus.setText(info.getBusInfo() != null ? RealBusBeansKt.describe(info.getBusInfo())
                : "首末班 " + info.getFirstTime() + "-" + info.getLastTime());
    }

    /** The arrivals request for this line at the station, or null before a line is set. */
    public LineStationBusPositionReq getBusReq() {
        if (lineInfo == null) return null;
        // Arguments follow the constructor's order: businessType, direction, lineCode, stationId,
        // lineType.
        return new LineStationBusPositionReq(lineInfo.getBusinessType(), lineInfo.getDirection(), lineInfo.getLineCode(),
                lineInfo.getStationId(), lineInfo.getLineType());
    }

    /** Shows or hides the divider under the row. */
    public void isShowLineView(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }
}
