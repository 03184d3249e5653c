/*
 * Shows one line's header, the chosen waiting station, a forecast text, and buttons for changing
 * direction and for boarding and alighting reminders. The reminder mode lives in upTipsOrDown and
 * is changed only through setTips, which keeps both button labels in step with it. The host passes
 * each new arrival forecast to setForecast. When the active reminder's condition holds, it clears
 * the mode, plays a looping sound and shows a dialog. An alighting reminder is armed only by
 * setDownStation. The host calls releaseAudio to free the player, which is created once and
 * reused.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.details.chart

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.BusStation
import com.vellarex.customize.bus.http.bean.LineDetailsInfoBean
import com.vellarex.customize.bus.http.bean.LineStationBusPositionBean
import com.vellarex.customize.bus.http.bean.describe
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.config.BackgroundConfig
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getDistance
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.base.model.util.toIntSafely

/**
 * The line, the chosen station and its next bus, with direction change and reminders:
 * upTipsOrDown -1 none, 1 boarding (rings when the bus is about a minute away), 2 alighting (rings near the stop).
 */
class LineForecastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface BusTipsListener {
        fun busTipsCallback(code: Int)
    }

    interface ExchangeLineListener {
        fun exchanged()
    }

    /**
     * The setter is private, so hosts can read the mode but change it only through the buttons,
     * setDownStation or setLineDetailsInfo.
     */
    var upTipsOrDown = -1
        private set
    var busStation: BusStation? = null
        set(value) {
            field = value
            // Each assignment refreshes the station label, and null leaves the name part blank.
            station.text = "候车站：${value?.stationName ?: ""}"
        }
    private var downStation: BusStation? = null
    private var tipsListener: BusTipsListener? = null
    private var exchangeListener: ExchangeLineListener? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * text() adds every label to this layout as it is built. Because Kotlin runs these
     * initializers before the init block below, the labels appear in declaration order, with the
     * button row under the forecast.
     */
    private val line = text(16f)
    private val time = text(12f)
    private val station = text(14f)
    private val forecast = text(15f).apply { setTextColor(Color.parseColor("#FFFF8F00")) }
    private val upButton = Button(context)
    private val downButton = Button(context)

    init {
        orientation = VERTICAL
        val p = dp2px(context, 16f).toInt()
        setPadding(p, p / 2, p, p / 2)
        val buttons = LinearLayout(context).also { addView(it) }
        buttons.addView(Button(context).apply {
            text = "换向"
            setOnClickListener { exchangeListener?.exchanged() }
        })
        buttons.addView(upButton.apply {
            text = "上车提醒"
            setOnClickListener {
                // Tapping toggles the boarding reminder, and the listener receives code 1 both
                // when arming and when cancelling.
                setTips(if (upTipsOrDown == 1) -1 else 1)
                tipsListener?.busTipsCallback(1)
            }
        })
        buttons.addView(downButton.apply {
            text = "下车提醒"
            // When alighting is active, a tap cancels it here. Otherwise the host is only asked
            // with code 2, and the mode stays unchanged until it calls setDownStation.
            setOnClickListener { if (upTipsOrDown == 2) setTips(-1) else tipsListener?.busTipsCallback(2) }
        })
    }

    private fun text(size: Float) = TextView(context).also {
        it.textSize = size
        it.setTextColor(Color.parseColor("#FF333333"))
        addView(it)
    }

    private fun setTips(tips: Int) {
        upTipsOrDown = tips
        upButton.text = if (tips == 1) "取消上车提醒" else "上车提醒"
        downButton.text = if (tips == 2) "取消下车提醒" else "下车提醒"
    }

    fun setBusTipsListener(listener: BusTipsListener) {
        tipsListener = listener
    }

    fun setOnExchangeListener(listener: ExchangeLineListener) {
        exchangeListener = listener
    }

    fun setLineDetailsInfo(info: LineDetailsInfoBean) {
        line.text = "${info.lineName}  ${info.startStation} → ${info.endStation}"
        time.text = "首班 ${info.firstTime}  末班 ${info.lastTime}  票价 ${info.price}元"
        // New line details clear an armed alighting reminder but keep a boarding one.
        if (upTipsOrDown == 2) setTips(-1)
    }

    fun setDownStation(station: BusStation) {
        downStation = station
        setTips(2)
        forecast.text = "已设置 ${station.stationName} 下车提醒"
    }

    fun setForecast(bean: LineStationBusPositionBean) {
        forecast.text = bean.describe()
        // Boarding rings on status "2", or on status "1" with a parsed runTime of 60 or less.
        // Example: a runTime of "45" rings and "75" does not.
        if (upTipsOrDown == 1 && (bean.status == "2" || (bean.status == "1" && bean.runTime.toIntSafely() <= 60))) {
            alarm("您好，车辆即将到站，请准备上车！")
        }
        val down = downStation
        if (upTipsOrDown == 2 && down != null &&
            UserLocationCache.getLocationLatLng().getDistance(LatLng(down.latitude.toDoubleSafely(), down.longitude.toDoubleSafely())) < 300) {
            alarm("即将到达${down.stationName}，请准备下车！")
        }
    }

    private fun alarm(message: String) {
        // Clearing the mode first means the next forecast does not ring again for the same
        // reminder.
        setTips(-1)
        // The player is built on the first alarm and then reused. Looping keeps it ringing until
        // the dialog is dismissed, which pauses it. If create returns null, the dialog still
        // appears without sound.
        if (mediaPlayer == null) mediaPlayer = MediaPlayer.create(context, BackgroundConfig.getUpNoticeMp3())?.apply { isLooping = true }
        mediaPlayer?.start()
        AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null)
            .setOnDismissListener { mediaPlayer?.takeIf { it.isPlaying }?.pause() }.show()
    }

    fun releaseAudio() {
        // Nulling after release makes the next alarm create a fresh player.
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
