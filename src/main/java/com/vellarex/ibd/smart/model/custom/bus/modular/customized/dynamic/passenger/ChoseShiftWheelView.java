/*
 * Builds two NumberPickers side by side with equal weight: the left lists the days' dates, the
 * right the shift times of the day shown on the left. Turning the day wheel refills the time wheel
 * and resets it to its first time. The getters read both wheels' current indexes back into the day
 * list. With no days, both wheels hold one blank position, getDayInfo returns an empty string and
 * getShiftInfo returns null.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.vellarex.customize.bus.http.bean.ShiftsListResponse;
import com.vellarex.customize.bus.http.bean.ShiftsTime;

import java.util.List;

/** Two wheels: a day and one of its shift times. Java: callers read getDayInfo()/getShiftInfo() and .dayInfo/.shiftInfo. */
public class ChoseShiftWheelView extends LinearLayout {
    private final List<ShiftsListResponse> days;
    private final NumberPicker day, time;

    public ChoseShiftWheelView(Context context, List<ShiftsListResponse> days) {
        super(context);
        this.days = days;
        day = new NumberPicker(context);
        time = new NumberPicker(context);
        addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(time, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        String[] names = new String[days.size()];
        for (int i = 0; i < names.length; i++) names[i] = days.get(i).getShiftDate();
        day.setMinValue(0);
        // The max is at least 0, so an empty list still gives a valid range.
        day.setMaxValue(Math.max(0, names.length - 1));
        if (names.length > 0) day.setDisplayedValues(names);
        day.setOnValueChangedListener((p, o, n) -> showTimes(n));
        showTimes(0);
    }

    private void showTimes(int index) {
        List<ShiftsTime> list = days.isEmpty() ? List.of() : days.get(index).getShiftTimeList();
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) names[i] = list.get(i).getShiftTime();
        // Drops the previous day's names before resizing, so the picker never holds names of
        // another length than the new range.
        time.setDisplayedValues(null);
        time.setMinValue(0);
        time.setMaxValue(Math.max(0, names.length - 1));
        if (names.length > 0) time.setDisplayedValues(names);
        time.setValue(0);
    }

    /** The picked day as listed ("今日" for today). */
    public String getDayInfo() {
        return days.isEmpty() ? "" : days.get(day.getValue()).getShiftDate();
    }

    public ShiftsTime getShiftInfo() {
        List<ShiftsTime> list = days.isEmpty() ? List.of() : days.get(day.getValue()).getShiftTimeList();
        return list.isEmpty() ? null : list.get(time.getValue());
    }
}
