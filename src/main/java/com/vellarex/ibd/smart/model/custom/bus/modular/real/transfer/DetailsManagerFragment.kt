/*
 * Shows the transfer plans held in TransferPlanCache as swipeable pages, one PlanDetailsFragment
 * per BusPath, with a row of page indicators and a map that draws the selected route.
 * initChildView reads the cached list and the arguments (page index, start and end PoiInfo as
 * JSON, model) and builds the pages and indicators. The page listener keeps `position`, the
 * highlighted indicator and the map route in step. The first route is drawn once the map has
 * loaded. EventBus reminder events set `tipsName`; while it is non-empty, leaving the screen by
 * toolbar or back key asks for confirmation, and an arrival plays a looping sound with a dialog.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
import androidx.viewpager.widget.ViewPager

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.services.route.BusPath
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.setBaseSetting
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.config.BackgroundConfig
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.event.ArrivalsStationTips
import com.vellarex.ibd.smart.model.custom.bus.event.CancelArrivalsStationTips
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.view.BusPathOverLay
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.kanyun.kace.AndroidExtensions

import kotlinx.android.synthetic.main.custom_fragment_details_manager.*
import kotlinx.android.synthetic.main.custom_fragment_details_manager.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DetailsManagerFragment : BaseFragment(), AndroidExtensions {

    override fun getTabName(): String {
        return "换乘详情页面管理页面"
    }

    /**
     * Snapshot of the shared plan cache; when it is null the screen shows an error toast and
     * closes itself.
     */
    private var list: List<BusPath>? = null
    /**
     * Index of the selected page; onPageSelected reads it to find the indicator to un-highlight,
     * so it must always match the highlighted child of point_root.
     */
    private var position = 0
    private var start: PoiInfo? = null
    private var end: PoiInfo? = null
    private var overLay: BusPathOverLay? = null
    /**
     * Station name of the active reminder; an empty string means no reminder is set.
     */
    private var tipsName: String = ""
    /**
     * Created on the first arrival alert and reused for later ones; released in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registered here and unregistered in onDestroy, so events also arrive while the view is
        // being rebuilt.
        EventBus.getDefault().register(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_details_manager, container, false).apply {
            // MapView needs onCreate with the saved state before first use; its resume, pause and
            // destroy calls are forwarded further down.
            mapView.onCreate(savedInstanceState)
        }
    }

    override fun initChildView() {
        list = TransferPlanCache.cache
        position = arguments?.getInt("position", 0) ?: 0
        // Start and end arrive as JSON strings; a null parse result shows up later as empty names
        // through `?.name ?: ""`.
        val json = CustomBusApplication.getGson().fromJson(
            arguments?.getString("start", "") ?: "", PoiInfo::class.java
        )
        start = json
        end = CustomBusApplication.getGson().fromJson(
            arguments?.getString("end", "") ?: "", PoiInfo::class.java
        )
        val model = arguments?.getInt("model", 0) ?: 0
        if (list != null) {
            val fragments = arrayListOf<BaseFragment>()
            list?.forEach {
                fragments.add(PlanDetailsFragment.newInstance(it, model, start?.name ?: "", end?.name ?: ""))
            }
            val adapter = TabFragmentAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            viewPager.adapter = adapter
            // Keeps every plan page alive; for example, 3 plans give a limit of 3, so swiping
            // never rebuilds a page.
            viewPager.offscreenPageLimit = fragments.size
            adapter.setNewData(fragments)
            viewPager.currentItem = position
            // Last page index: with 3 plans, max is 2 and the loop adds 3 indicators whose child
            // indices equal the page indices.
            val max = fragments.size - 1
            // A hard-coded package name selects numbered circle indicators; any other package gets
            // plain dots.
            if (requireContext().packageName == "com.vellarex.rongchang.intelligence.travel") {
                rongChangStyle(max)
            } else {
                // Square 8dp dots with 8dp margins on the left and right.
                val p = dp2px(requireContext(), 8f).toInt()
                val params = LinearLayout.LayoutParams(p, p)
                params.setMargins(p, 0, p, 0)
                for (i in 0..max) {
                    val view = View(requireContext())
                    if (i == position) {
                        view.setBackgroundResource(R.drawable.icon_edit_line_end)
                    } else {
                        view.setBackgroundResource(R.drawable.icon_edit_line_start)
                    }
                    point_root.addView(view, params)
                }
            }
        } else {
            showLongToast("方案错误！")
            finishThis()
            // Returning skips the bottom sheet, map and toolbar setup, which all assume a plan
            // list.
            return
        }
        BottomSheetBehavior.from(constraintLayout).state = BottomSheetBehavior.STATE_EXPANDED

        initMap()
        //返回时若设置了提醒则先确认
        requireActivity().apply {
            // Replaces the toolbar's back action so that an active reminder is confirmed before
            // the page closes.
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                if (tipsName.isNotEmpty()) {
                    AlertDialog.Builder(requireContext())
                        .setMessage("当前设置了上下车提醒,退出后会自动取消,是否确认退出?")
                        .setPositiveButton("退出") { _, _ ->
                            finishThis()
                        }
                        .setNegativeButton("取消", null)
                        .show()
                } else {
                    finishThis()
                }
            }
        }
    }

    /**
     * Adds 16dp white-numbered circles labelled from 1; with max 2 the labels are "1", "2" and
     * "3", and the one at `position` is blue.
     */
    private fun rongChangStyle(max: Int) {
        val dp8 = dp2px(requireContext(), 8f).toInt()
        val dp16 = dp2px(requireContext(), 16f).toInt()
        val d16 = dp2px(requireContext(), 16f).toInt()
        val params = LinearLayout.LayoutParams(dp16, d16)
        params.setMargins(dp8, 0, dp8, 0)
        for (i in 0..max) {
            val view = TextView(requireContext())
            view.gravity = Gravity.CENTER
            view.text = (i + 1).toString()
            view.setTextColor(Color.WHITE)
            view.includeFontPadding = false
            if (i == position) {
                view.setBackgroundResource(R.drawable.icon_oval_blue)
            } else {
                view.setBackgroundResource(R.drawable.icon_edit_line_gray)
            }
            point_root.addView(view, params)
        }
    }

    override fun initListener() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (requireContext().packageName == "com.vellarex.rongchang.intelligence.travel") {
                    // The old indicator is reset before `position` is overwritten; reversing these
                    // steps would leave two highlighted indicators.
                    point_root.getChildAt(this@DetailsManagerFragment.position)
                        .setBackgroundResource(R.drawable.icon_edit_line_gray)
                    this@DetailsManagerFragment.position = position
                    point_root.getChildAt(this@DetailsManagerFragment.position)
                        .setBackgroundResource(R.drawable.icon_oval_blue)
                } else {
                    point_root.getChildAt(this@DetailsManagerFragment.position)
                        .setBackgroundResource(R.drawable.icon_edit_line_start)
                    this@DetailsManagerFragment.position = position
                    point_root.getChildAt(this@DetailsManagerFragment.position)
                        .setBackgroundResource(R.drawable.icon_edit_line_end)
                }
                // Redraws the map route for the newly selected plan.
                setBusLine(list!![position])
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })
    }

    private fun initMap() {
        setBaseSetting(mapView)
        with(mapView.map) {
            // The camera starts on the user's location at zoom 12; setBusLine then zooms to the
            // route once the map has loaded.
            animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    UserLocationCache.getLocationLatLng(), 12f
                )
            )
            setOnMapLoadedListener {
                setBusLine(list!![position])
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventTipsArrivalsStation(event: ArrivalsStationTips) {
        // Code 1 stores a new reminder, code 2 cancels the current one, and code 3 acts only when
        // the named station matches the stored reminder. Other codes are ignored.
        when (event.code) {
            1 -> {
                tipsName = event.stationName
                showLongToast("${event.stationName}站点提醒设置成功")
            }
            2 -> {
                // Posted before clearing, so the cancel event still carries the reminder's name.
                EventBus.getDefault().post(CancelArrivalsStationTips(tipsName, false))
                tipsName = ""
            }
            3 -> {
                // An arrival at any other station is ignored, so no sound plays for it.
                if (tipsName == event.stationName) {
                    EventBus.getDefault()
                        .post(CancelArrivalsStationTips(tipsName, false))
                    tipsName = ""
                    //需要语音播报并提示
                    arrivalsStationDialog()
                }
            }
        }
    }

    fun arrivalsStationDialog() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, BackgroundConfig.getUpNoticeMp3())
            // Looping keeps the sound going until the dialog is dismissed; dismissing only pauses,
            // so the next arrival can restart the same player.
            mediaPlayer!!.isLooping = true
        }
        mediaPlayer!!.start()
        AlertDialog.Builder(requireContext())
            .setMessage("您好，车辆即将到站，请准备上车！")
            .setPositiveButton("确定", null)
            .setOnDismissListener {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer?.pause()
                }
            }
            .show()
    }

    private fun stopAudio() {
        // Does nothing if no alert was ever played.
        mediaPlayer?.apply {
            stop()
            release()
        }
    }

    override fun onDestroyView() {
        // The map is destroyed with the view, while audio and the EventBus registration last until
        // onDestroy.
        mapView?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopAudio()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * Clears the map and draws one plan. start and end are parsed again from the arguments rather
     * than taken from the fields. A null path shows an error and closes the page.
     */
    private fun setBusLine(busPath: BusPath?) {
        mapView.map.clear()
        val start = CustomBusApplication.getGson().fromJson(
            arguments?.getString("start", "") ?: "", PoiInfo::class.java
        )
        val end = CustomBusApplication.getGson().fromJson(
            arguments?.getString("end", "") ?: "", PoiInfo::class.java
        )
        if (busPath == null) {
            showLongToast("线路信息错误！请重新再试")
            finishThis()
            return
        }

        // The overlay is created once and reused; removeAll drops the previous route before the
        // new path and endpoints are added and the camera fits them.
        if (overLay == null) {
            overLay = BusPathOverLay(mapView)
        }
        overLay?.apply {
            removeAll()
            setBusPath(busPath)
            setStart(start)
            setEnd(end)
            addToMap()
            zoomToSpan()
        }
    }

    /**
     * Back key with an active reminder: shows the same confirmation as the toolbar and returns
     * true to consume the key. Otherwise the base handler decides.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tipsName.isNotEmpty()) {
                AlertDialog.Builder(requireContext())
                    .setMessage("当前设置了上下车提醒,退出后会自动取消,是否确认退出?")
                    .setPositiveButton("退出") { _, _ ->
                        finishThis()
                    }
                    .setNegativeButton("取消", null)
                    .show()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
