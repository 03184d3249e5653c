/*
 * Runs the booking home screen for two modes picked in the radio group `rg`: bus (`rbBus`) and
 * chartered (`rbChartered`). Start, end and waypoint stops come back from `PoiMapFragment` as
 * `SearchPoiEvent`s and are kept as `PoiInfo` tags on their views. The time comes from two chained
 * pickers, and the passenger count from a stepper field. On creation, the presenter fetches
 * coordinate lists into `latLngList`, which are handed to the map picker as JSON in bus mode only.
 * Submit checks everything against the per-mode limits in `charteredConfig`, then serializes a
 * `CharteredDataBean` into the next fragment's arguments.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.chartered.stly2

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.presenter.custom.chartered.CharteredBudgetPlacePresenter
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.poi.PoiMapFragment
import com.vellarex.ibd.base.model.poi.event.SearchPoiEvent
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.TimePickerHelper
import com.vellarex.ibd.base.model.util.getTimeFromString
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.getCurrentDate
import com.vellarex.ibd.base.model.util.getDateFormatDateAndMinute
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import kotlinx.android.synthetic.main.custom_chrtered_home2.*
import kotlinx.android.synthetic.main.custom_item_chip.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 定制公交首页
 */
class CharteredHome2Fragment : BaseFragment(), BaseCallback {
    /**
     * Per-mode limits kept as strings and parsed with `toInt` at each use; filled in
     * `initChildView` and read by the waypoint, passenger and submit checks.
     */
    private val charteredConfig = CharteredConfig()
    /**
     * Each inner list holds the points parsed from one response entry's `tbaLngLat`.
     */
    private val latLngList = arrayListOf<ArrayList<LatLng>>()
    private lateinit var bannerView: NoticeBannerFragment
    /**
     * Created and bound in `onCreate`, so the `request()` call in `initChildView` relies on
     * `onCreate` having run first.
     */
    private lateinit var charteredBudgetPlacePresenter: CharteredBudgetPlacePresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        charteredBudgetPlacePresenter = CharteredBudgetPlacePresenter()
        charteredBudgetPlacePresenter.bindView(this)
        charteredBudgetPlacePresenter.observe(this) {
            // A response is used only when `code` is 0 and `data` is non-empty; otherwise
            // `latLngList` keeps whatever it held before.
            if (it.code == 0 && it.data != null && it.data!!.isNotEmpty()) {
                val list = it.data
                // Only the first entry's `tbaLngLat` decides whether the list is rebuilt: if it is
                // empty, the whole response is ignored even if later entries have coordinates.
                // Later entries with an empty `tbaLngLat` are skipped one by one.
                if (list?.get(0)?.tbaLngLat != null && list[0].tbaLngLat!!.isNotEmpty()) {
                    latLngList.clear()
                    list.forEach { value ->
                        if (value.tbaLngLat != null && value.tbaLngLat!!.isNotEmpty()) {
                            // Points are separated by ";" and each is "longitude,latitude", while
                            // `LatLng` takes latitude first, so the fields are swapped. For
                            // example, "120.1,30.2;120.3,30.4" gives `LatLng(30.2, 120.1)` and
                            // `LatLng(30.4, 120.3)`. Each segment must hold two numbers.
                            val lngLatSplit = value.tbaLngLat!!.split(";")
                            val latLng = arrayListOf<LatLng>()
                            lngLatSplit.forEach { valueIn ->
                                val lngLat = valueIn.split(",")
                                latLng.add(LatLng(lngLat[1].toDouble(), lngLat[0].toDouble()))
                            }
                            // Each successful response appends its polygons. latLngList is
                            // cleared before a parsed response is added, so it holds only the
                            // latest set.
                            latLngList.add(latLng)
                        }
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Only `cardName` and `pageCard` go into the arguments. The limit keys read in
         * `initChildView` are not put here, so a fragment built this way gets the defaults.
         */
        fun newInstance(
            cardName: String,
            pageCard: String,
        ): CharteredHome2Fragment {
            val fragment = CharteredHome2Fragment()
            fragment.tabName = cardName
            val bundle = Bundle()
            bundle.putString("cardName", cardName)
            bundle.putString("pageCard", pageCard)

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the `register` in `onCreate`, ending event delivery to `searchLineResult`.
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_chrtered_home2, container, false)
    }

    override fun initChildView() {
        bannerView = NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_16.channelCode)
        onAddChildFragment(R.id.vp_information, bannerView)

        // Each limit falls back to its default both when `arguments` is null and when the key is
        // absent. Non-numeric argument text would fail later at `toInt`.
        charteredConfig.charaterCarNumber = arguments?.getString("charaterCarNumber", "10") ?: "10"
        charteredConfig.charaterCarParssengerNumber = arguments?.getString("charaterCarParssengerNumber", "999") ?: "999"
        charteredConfig.charaterCarStationNumber = arguments?.getString("charaterCarStationNumber", "99") ?: "99"
        charteredConfig.regionCarNumber = arguments?.getString("regionCarNumber", "1") ?: "1"
        charteredConfig.regionCarParssengerNumber = arguments?.getString("regionCarParssengerNumber", "5") ?: "5"
        charteredConfig.regionCarStationNumber = arguments?.getString("regionCarStationNumber", "3") ?: "3"

        // First fetch of the coordinate lists; station taps in bus mode fetch again while the list
        // is still empty.
        request()
    }

    private fun request() {
        charteredBudgetPlacePresenter.get()
    }

    override fun initListener() {
        reduce_num.setOnClickListener {
            // An empty or non-numeric field is read as 1. The fixed 999 cap here does
            // not depend on the mode; the mode-specific upper limit is enforced in addNumber and
            // on submit.
            val count = (et_count.text.toString().trim().toIntOrNull() ?: 1) - 1
            // Example: "3" becomes 2, while "1" gives 0, which is out of range, so the field stays
            // unchanged and a toast is shown.
            if (count in 1..999) et_count.setText(count.toString().trim()) else this.showLongToast("最少选择1人!")
        }
        iv_add_num.setOnClickListener {
            addNumber()
        }
        et_count.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        ivAddStation.setOnClickListener {
            // Uses `>=` on the number of waypoint chips, so with the default bus limit of 3 the
            // fourth add is refused before the picker opens.
            if (rg.checkedRadioButtonId == R.id.rbBus) {
                if (linearLayout.childCount >= charteredConfig.regionCarStationNumber.toInt()) {
                    showLongToast("途径站不可超过${charteredConfig.regionCarStationNumber}站")
                    return@setOnClickListener
                }
            }
            if (rg.checkedRadioButtonId == R.id.rbChartered) {
                if (linearLayout.childCount >= charteredConfig.charaterCarStationNumber.toInt()) {
                    showLongToast("途径站不可超过${charteredConfig.charaterCarStationNumber}站")
                    return@setOnClickListener
                }
            }
            val bundle = Bundle()
            // Value 102 returns as event type 102 in `searchLineResult`, which adds a waypoint
            // chip.
            bundle.putInt("posMode", 102)
            if (rg.checkedRadioButtonId == R.id.rbBus) {
                // When coordinates are not loaded yet, the picker still opens without "lngLat"
                // while `request()` refetches for later taps.
                if (latLngList.isNotEmpty()) {
                    bundle.putString("lngLat", BaseModelApplication.gson.toJson(latLngList))
                } else {
                    request()
                }
            }
            val ctx = context!!
            // The double-click guard runs after the bundle is built and after any `request()`
            // call, so a suppressed tap can still start a fetch.
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            ctx.openFragment(PoiMapFragment::class.java.name, "请选择途径站", bundle)
        }

        tvTime.setOnClickListener {
            // The date picker's callback opens the time picker, and only after both is `tvTime`
            // set to "date time". Submit later parses that text with `getDateFormatDateAndMinute`.
            TimePickerHelper.showDatePicker(
                context!!,
                0,
                System.currentTimeMillis(),
                getCurrentDate()
            ) { _, _, _, date ->
                TimePickerHelper.showTimePicker(context!!) { _, _, time ->
                    tvTime.text = "$date $time"
                }
            }
        }

        tvStartStation.setOnClickListener {
            val bundle = Bundle()
            if (rg.checkedRadioButtonId == R.id.rbBus) {
                if (latLngList.isNotEmpty()) {
                    bundle.putString("lngLat", BaseModelApplication.gson.toJson(latLngList))
                } else {
                    request()
                }
            }
            // Value 100 returns as event type 100, which fills the start station.
            bundle.putInt("posMode", 100)
            val ctx = context!!
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            ctx.openFragment(PoiMapFragment::class.java.name, "请选择出发地点", bundle)
        }
        tvEndStation.setOnClickListener {
            val bundle = Bundle()
            if (rg.checkedRadioButtonId == R.id.rbBus) {
                if (latLngList.isNotEmpty()) {
                    bundle.putString("lngLat", BaseModelApplication.gson.toJson(latLngList))
                } else {
                    request()
                }
            }
            // Value 101 returns as event type 101, which fills the end station.
            bundle.putInt("posMode", 101)
            val ctx = context!!
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            ctx.openFragment(PoiMapFragment::class.java.name, "请选择目的地点", bundle)
        }

        button.setOnClickListener {
            //判断是否登录
            if (!UserLoginCache.isLogin()) {
                UserLoginCache.openLogin(context)
                return@setOnClickListener
            }
            if (rg.checkedRadioButtonId == R.id.rbBus) {
                // This check uses `>`, so a chip count equal to the limit passes here.
                if (linearLayout.childCount > charteredConfig.regionCarStationNumber.toInt()) {
                    showLongToast("途径站不可超过${charteredConfig.regionCarStationNumber}站")
                    return@setOnClickListener
                }
            }
            if (rg.checkedRadioButtonId == R.id.rbChartered) {
                if (linearLayout.childCount > charteredConfig.charaterCarStationNumber.toInt()) {
                    showLongToast("途径站不可超过${charteredConfig.charaterCarStationNumber}站")
                    return@setOnClickListener
                }
            }
            // Only the text is checked. Tags are set together with text in `searchLineResult`, and
            // a mode switch clears only the text, so an empty field forces a fresh pick that also
            // replaces the tag.
            if (tvStartStation.text.isNullOrEmpty()) {
                showLongToast("请选择起点")
                return@setOnClickListener
            }
            if (tvEndStation.text.isNullOrEmpty()) {
                showLongToast("请选择终点")
                return@setOnClickListener
            }
            if (tvTime.text.isNullOrEmpty()) {
                showLongToast("请选择用车时间")
                return@setOnClickListener
            }

            // Formatting now to the minute and parsing it back drops the seconds. At 10:30:45, a
            // pick of 10:30 is rejected and 10:31 is accepted.
            val timeStamp: Long = getTimeFromString(getTimeToString(System.currentTimeMillis(), getDateFormatDateAndMinute()), getDateFormatDateAndMinute())
            val timeStamp2: Long = getTimeFromString(tvTime.text.toString(), getDateFormatDateAndMinute())
            if (timeStamp2 <= timeStamp) {
                showLongToast("用车时间不能小于等于当前时间")
                return@setOnClickListener
            }
            if (rg.checkedRadioButtonId == R.id.rbBus) {
                // An empty or non-numeric count reads as 0 and fails; with the default bus limit
                // of 5, values 1 through 5 pass.
                if ((et_count.text.toString().trim().toIntOrNull() ?: 0) !in 1..charteredConfig.regionCarParssengerNumber.toInt()) {
                    showLongToast("人数应该在1~${charteredConfig.regionCarParssengerNumber}范围内")
                    return@setOnClickListener
                }
            }
            if (rg.checkedRadioButtonId == R.id.rbChartered) {
                if ((et_count.text.toString().trim().toIntOrNull() ?: 0) !in 1..charteredConfig.charaterCarParssengerNumber.toInt()) {
                    showLongToast("人数应该在1~${charteredConfig.charaterCarParssengerNumber}范围内")
                    return@setOnClickListener
                }
            }
            //途经站poi
            val poiList = arrayListOf<PoiInfo>()
            // `poiList` is built as start, then waypoints in on-screen order, then end, and goes
            // into `CharteredDataBean` in that order.
            if (tvStartStation.tag != null) {
                poiList.add(tvStartStation.tag as PoiInfo)
            }
            if (linearLayout.childCount > 0) {
                for (i in 0..linearLayout.childCount - 1) {
                    // Each chip's tag is the `PoiInfo` set when `searchLineResult` created it.
                    poiList.add(linearLayout.getChildAt(i).tag as PoiInfo)
                }
            }
            if (tvEndStation.tag != null) {
                poiList.add(tvEndStation.tag as PoiInfo)
            }

            if (rg.checkedRadioButtonId == R.id.rbBus) {
                val bundle = Bundle()
                // Bus mode passes `regionCarNumber` and opens `CarExplanationFragment`; chartered
                // mode below passes `charaterCarNumber` and opens `SelectCarFragment`. With
                // neither button checked, nothing opens.
                bundle.putString(
                    "charteredDataBean", BaseModelApplication.gson.toJson(
                        CharteredDataBean(
                            2, tvTime.text.toString(), et_count.text.toString().trim(), null,
                            poiList, charteredConfig.regionCarNumber.toInt(), 0
                        )
                    )
                )
                val ctx = context!!
                if (!BtnClickUtils.isFastDoubleClick()) {
                    ctx.openFragment(CarExplanationFragment::class.java.name, "车辆说明", bundle)
                }
            } else if (rg.checkedRadioButtonId == R.id.rbChartered) {
                val bundle = Bundle()
                bundle.putString(
                    "charteredDataBean", BaseModelApplication.gson.toJson(
                        CharteredDataBean(
                            1, tvTime.text.toString(), et_count.text.toString().trim(),
                            null, poiList, charteredConfig.charaterCarNumber.toInt(), 0
                        )
                    )
                )
                val ctx = context!!
                if (!BtnClickUtils.isFastDoubleClick()) {
                    ctx.openFragment(SelectCarFragment::class.java.name, "定制选车", bundle)
                }
            }
        }
        // A mode switch resets all selections and removes every waypoint chip, since limits and
        // the attached coordinates differ by mode.
        rg.setOnCheckedChangeListener { _, _ ->
            tvStartStation.text = ""
            tvEndStation.text = ""
            tvTime.text = ""
            et_count.setText("1")
            linearLayout.removeAllViews()
        }
    }

    private fun addNumber() {
        // The upper bound follows the checked mode; with neither checked it is 0, so every
        // increment shows the toast.
        val totalCount: Int =
            if (rg.checkedRadioButtonId == R.id.rbChartered) {
                charteredConfig.charaterCarParssengerNumber.toInt()
            } else if (rg.checkedRadioButtonId == R.id.rbBus) {
                charteredConfig.regionCarParssengerNumber.toInt()
            } else {
                0
            }
        // An empty field reads as 0, so the first tap gives 1. With the bus default of 5, "5"
        // would become 6 and is refused.
        val count = (et_count.text.toString().trim().toIntOrNull() ?: 0) + 1
        if (count in 1..totalCount) et_count.setText(count.toString().trim()) else this.showLongToast(
            "最多选择${totalCount}人!"
        )
    }

    /**
     * Delivered on the main thread while registered, from `onCreate` to `onDestroy`. `event.type`
     * matches the `posMode` value that the tapped view put in the picker bundle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchLineResult(event: SearchPoiEvent) {
        when (event.type) {
            100 -> {
                tvStartStation.text = event.poiInfo.name
                tvStartStation.tag = event.poiInfo
            }
            101 -> {
                tvEndStation.text = event.poiInfo.name
                tvEndStation.tag = event.poiInfo
            }
            102 -> {

                // Inflated with no parent, so the chip layout's root layout params are not
                // applied. Its close button removes just this chip, and with it its `PoiInfo` from
                // the next submit.
                val viewLayout = LayoutInflater.from(context)
                    .inflate(R.layout.custom_item_chip, null)
                viewLayout.tvContent.text = event.poiInfo.name
                viewLayout.ivClose.setOnClickListener {
                    linearLayout.removeView(viewLayout)
                }
                viewLayout.tag = event.poiInfo
                linearLayout.addView(viewLayout)


            }
        }

    }

    /**
     * The begin, finish and fail callbacks are empty. Any refetch of the coordinate lists comes
     * only from a later bus-mode station tap that finds `latLngList` still empty.
     */
    override fun onRequestBegin(presenter: Any?) {

    }

    override fun onRequestFinish(presenter: Any?) {

    }

    override fun onFail(presenter: Any?, msg: String?) {

    }

}
