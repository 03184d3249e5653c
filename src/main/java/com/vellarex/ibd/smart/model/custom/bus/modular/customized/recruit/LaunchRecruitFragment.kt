/*
 * Lets the user start a custom bus recruitment from a boarding stop, an exit stop and a ride time.
 * Stops come back from PoiSearchFragment as a SearchPoiEvent over EventBus and are kept as each
 * field's text plus a PoiInfo tag. The time comes from a dictionary-backed list, or from a free
 * time picker while that list is empty. Pressing launch validates the fields, asks the detection
 * presenter for matching recruitments, and either offers to join the first match or submits
 * through launchRecruitRequest. A successful submit opens the recruit detail screen and closes
 * this one.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.recruit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DetectionRecruitRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.LaunchRecruitRequest
import com.vellarex.customize.bus.http.bean.OriginateRecruits
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.customize.bus.http.presenter.custom.recruit.DetectionRecruitPresenter
import com.vellarex.customize.bus.http.presenter.custom.recruit.LaunchRecruitPresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.poi.PoiSearchFragment
import com.vellarex.ibd.base.model.poi.event.SearchPoiEvent
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.TimePickerHelper
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import kotlinx.android.synthetic.main.custom_launch_recruit.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 定制公交-发起招募
 */
class LaunchRecruitFragment : BaseFragment(), BaseCallback,DataDictionaryPresenter.DataDictionaryCallback {

    /**
     * Bound in onCreate, where the dictionary request fires; its only effect is filling timeList
     * through onDataDictionarySuccess.
     */
    private val dictionaryPresenter = DataDictionaryPresenter()
    /**
     * Stays empty until a successful dictionary response arrives, so an early tap on the time
     * field gets the free time picker instead of the list.
     */
    private val timeList = arrayListOf<DictionaryInfo>()
    /**
     * Both lateinit presenters are assigned in onCreate, which must run before onDestroy unbinds
     * them.
     */
    private lateinit var launchRecruitPresenter: LaunchRecruitPresenter
    private lateinit var detectionRecruitPresenter: DetectionRecruitPresenter

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.custom_launch_recruit, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dictionaryPresenter.run {
            bindView(this@LaunchRecruitFragment)
            getDictionaryInfo(DataDictionaryRequest("RL001"))
        }

        launchRecruitPresenter = LaunchRecruitPresenter()
        launchRecruitPresenter.bindView(this)
        // Code 0 means the launch succeeded, and data carries the recruit number.
        launchRecruitPresenter.observe(this) {
            if (it.code==0){
                val bundle = Bundle()
                val createDtm = getTimeToString()
                val boardingName = ed_up_bus_station.text.toString()
                val recruitNo = it.data
                val exitName = ed_down_bus_station.text.toString()

                // The Recruit is built locally, not fetched. Only the creation time, the boarding
                // name, "1", the recruit number and the exit name are filled; every other
                // positional field is an empty string.
                val recruit = OriginateRecruits.Recruit("",createDtm,"",
                    "",boardingName,"","1",
                    "",recruitNo,"","","",
                    "",exitName,"")
                bundle.putString("originateRecruits", CustomBusApplication.getGson().toJson(recruit))
                // A fast double click only skips opening the detail screen; the toast and
                // finishThis still run.
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(requireContext(),
                        OriginateRecruitInfoFragment::class.java.name,
                        "线路详情", bundle )
                }
                showLongToast(it.message)
                finishThis()
            }else{
                showLongToast(it.message)
            }
        }

        // Registered here and unregistered in onDestroy, so stop results are received for the
        // whole fragment lifetime.
        EventBus.getDefault().register(this)

        detectionRecruitPresenter = DetectionRecruitPresenter()
        detectionRecruitPresenter.run {
            bindView(this@LaunchRecruitFragment)
            observe(this@LaunchRecruitFragment) {
                // The dialog appears only for a successful response with a non-empty match list.
                if (it.code==0 && !it.data?.list.isNullOrEmpty()){
                    AlertDialog.Builder(requireContext())
                    .setMessage("有匹配度非常高的线路与您的线路相吻合，是否直接参与该线路?")
                    .setPositiveButton("参与") { _, _ ->
                        //进入招募详情界面
                        val bundle=Bundle()
                        // Only the first match is passed on. goTime is the time field's tag: the
                        // picker date, or the dictionary remark.
                        bundle.putString("originateRecruits", CustomBusApplication.getGson().toJson(it.data.list.first()))
                        bundle.putString("goTime", "${ed_time1.tag}")
                        if (BtnClickUtils.isFastDoubleClick()) {
                            return@setPositiveButton
                        }
                        openFragment(requireContext(),
                            OriginateRecruitInfoFragment::class.java.name,
                            "线路详情", bundle
                        )
                    }
                    .setNegativeButton("继续发起"){ _, _ ->
                        //继续发起直接调用招募
                        launchRecruitRequest()
                    }
                    .setNeutralButton("取消", null)
                    .show()
                }else{
                    // No matches, and also any non-zero response code, fall through to submitting
                    // the user's own recruitment directly.
                    launchRecruitRequest()
                }
            }
        }
    }

    override fun initListener() {
        //上车站
        ed_up_bus_station.setOnClickListener {
            val bundle = Bundle()
            // 201 and 202 are the same values that searchLineResult compares against event.type to
            // decide which field receives the chosen stop.
            bundle.putInt("posMode", 201)
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(requireContext(),
                PoiSearchFragment::class.java.name,
                "乘车站选择", bundle )
        }

        //下车站
        ed_down_bus_station.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("posMode", 202)
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(requireContext(),
                PoiSearchFragment::class.java.name,
                "下车站选择", bundle )
        }

        //乘车时刻
        ed_time1.setOnClickListener {

            // The picker writes the date to both the text and the tag, because
            // launchRecruitRequest and the join dialog read the tag.
            if (timeList.isEmpty()) {
                TimePickerHelper.showTimePicker(requireContext()){ _, _,date ->
                    ed_time1.text = date
                    ed_time1.tag = date
                }
                return@setOnClickListener
            }
            // The items are built in timeList order, so the chosen index maps back to the same
            // entry. Picking index 2 shows timeList[2].key and stores timeList[2].remark as the
            // tag that is sent.
            val items = timeList.map {
                it.key
            }
            val dialog = AlertDialog.Builder(requireContext())
                .setTitle("请选择")
                .setSingleChoiceItems(items.toTypedArray(), 0) { dialog, which ->
                    ed_time1.text = timeList[which].key
                    ed_time1.tag = timeList[which].remark
                    dialog?.dismiss()
                }.create()

            // The dialog can be dismissed without a choice, which leaves the previous text and tag
            // unchanged.
            dialog.setCancelable(true)
            dialog.show()
        }

        //发起招募
        btn_launch.setOnClickListener {
            // Only the text is checked. searchLineResult and the time handlers set text and tag
            // together, so non-empty text implies the PoiInfo or time tag that the casts below
            // need.
            if (ed_up_bus_station.text.isNullOrEmpty()){
                showLongToast("请选择上车站")
                return@setOnClickListener
            }
            if (ed_down_bus_station.text.isNullOrEmpty()){
                showLongToast("请选择下车站")
                return@setOnClickListener
            }
            if (ed_time1.text.isNullOrEmpty()){
                showLongToast("请选择乘车时刻")
                return@setOnClickListener
            }

            // A user who is not logged in is sent to login, and nothing is submitted; the form
            // values stay for the next tap.
            if (UserLoginCache.isLogin()) {
                // Boarding coordinates come from ed_up_bus_station (上车站) and exit coordinates from
                // ed_down_bus_station, the same pairing used in launchRecruitRequest and in the
                // success handler, so change all three together.
                val originLat = (ed_up_bus_station.tag as PoiInfo).lat.toString()
                val originLon = (ed_up_bus_station.tag as PoiInfo).lng.toString()
                val destLat = (ed_down_bus_station.tag as PoiInfo).lat.toString()
                val destLon = (ed_down_bus_station.tag as PoiInfo).lng.toString()
                // The !! throws if the cached user has no phone; the same value is used as the
                // creator id in launchRecruitRequest.
                val userId = UserLoginCache.getUserInfo().phone!!
                // The response is handled by the detection observer set up in onCreate, which
                // decides between the dialog and launchRecruitRequest.
                detectionRecruitPresenter.get(DetectionRecruitRequest(originLat, originLon, "1", "10", destLat, destLon, userId))
            } else {
                UserLoginCache.openLogin(requireContext())
            }
        }
    }

    /**
     * Only called from the detection observer paths, which follow the validation in the launch
     * click handler, so the tags are expected to be set.
     */
    private fun launchRecruitRequest() {
        val boardingLat = (ed_up_bus_station.tag as PoiInfo).lat.toString()
        val boardingLng = (ed_up_bus_station.tag as PoiInfo).lng.toString()
        val boardingName = ed_up_bus_station.text.toString()
        // The tag is sent, not the shown text, so a dictionary choice submits its remark rather
        // than its key.
        val time = ed_time1.tag.toString()
        val exitLat = (ed_down_bus_station.tag as PoiInfo).lat.toString()
        val exitLng=(ed_down_bus_station.tag as PoiInfo).lng.toString()
        val exitName = ed_down_bus_station.text.toString()
        val creatId = UserLoginCache.getUserInfo().phone!!

        launchRecruitPresenter.get(
                LaunchRecruitRequest(
                    boardingLat,
                    boardingLng,
                    boardingName,
                    time,
                    exitLat,
                    exitLng,
                    exitName,
                    creatId
                )
            )
    }

    /**
     * Delivered on the main thread because the handler writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchLineResult(event: SearchPoiEvent) {

        // Events with any other type are ignored.
        if (event.type == 201) {
            ed_up_bus_station.text = event.poiInfo.name
            ed_up_bus_station.tag = event.poiInfo
        } else if (event.type == 202) {
            ed_down_bus_station.text = event.poiInfo.name
            ed_down_bus_station.tag = event.poiInfo
        }

    }

    /**
     * Shared by all three presenters; any failure is only shown as a toast.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    /**
     * A non-zero code leaves the existing list untouched; a success replaces it wholesale rather
     * than appending.
     */
    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if (data.code == 0) {
            timeList.clear()
            timeList.addAll(data.data)
        }
    }

    /**
     * Every presenter request shows the loading dialog here and closes it in onRequestFinish.
     */
    override fun onRequestBegin(presenter: Any?) {
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    /**
     * Unbinds all presenters and EventBus, so late responses or events no longer reach this
     * destroyed fragment's views.
     */
    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
        dictionaryPresenter.unBindView()
        launchRecruitPresenter.unBindView()
        detectionRecruitPresenter.unBindView()
    }
}
