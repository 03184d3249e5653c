/*
 * Collects a ride time, an optional arrival time and a passenger count for a line, then submits
 * them through ApplyLaunchPresenter. In onCreate it binds both presenters and requests dictionary
 * entries. A code-0 dictionary reply fills timeList, which switches both time fields from a free
 * time picker to a fixed choice list. The list shows each entry's key and sends its remark. Line
 * and station ids come from the fragment arguments. A code-0 submit reply posts
 * CloseLineStationEvent and closes the page. Any other reply, like a failure, only shows a toast.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.recruit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.vellarex.customize.bus.http.bean.ApplyLaunchQRequest
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter.DataDictionaryCallback
import com.vellarex.customize.bus.http.presenter.custom.recruit.ApplyLaunchPresenter
import com.vellarex.customize.bus.http.presenter.custom.recruit.ApplyLaunchPresenter.ApplyLaunchCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.TimePickerHelper
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.config.getNumList
import com.vellarex.ibd.smart.model.custom.bus.event.CloseLineStationEvent
import kotlinx.android.synthetic.main.custom_fragment_apply_recruit.*
import org.greenrobot.eventbus.EventBus

/**
 * 定制公交-招聘页
 */
class ApplyRecruitFragment : BaseFragment(), ApplyLaunchCallback, DataDictionaryCallback {

    private lateinit var applyLaunchPresenter: ApplyLaunchPresenter

    private val dictionaryPresenter = DataDictionaryPresenter()

    /**
     * Set in initChildView from the "lineUuid" argument. It stays "" if that key is absent.
     */
    private var lineUuid = ""
    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.custom_fragment_apply_recruit, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyLaunchPresenter = ApplyLaunchPresenter()
        applyLaunchPresenter.bindView(this)
        dictionaryPresenter.bindView(this)
        // Until this reply arrives with code 0, timeList is empty and both time fields open the
        // free time picker.
        dictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("RL001"))
    }

    override fun initChildView() {
        // Without arguments the page shows a toast, closes, and returns before lineUuid is read.
        if (null == arguments) {
            showLongToast("参数错误，请重新获取线路信息")
            finishThis()
            return
        }
        lineUuid = requireArguments().getString("lineUuid", "")
    }

    override fun initListener() {
        // Checks run in order, ride time first and then count. The arrival time is never required.
        btn.setOnClickListener {
            if (ed_time1.text.toString().isEmpty()) {
                showLongToast("请选择乘车时间")
                return@setOnClickListener
            }
            if (ed_number.text.toString().isEmpty()) {
                showLongToast("请选择乘车人数")
                return@setOnClickListener
            }
            val upStationId = requireArguments().getString("upStationId", "")
            val downStationId = requireArguments().getString("downStationId", "")
            // Arrival is read from the tag, not the text, and is "" if no arrival time was ever
            // picked.
            val arriveTime = ed_time2.tag?.toString().orEmpty()
            // The tag, not the shown text, is sent. With the free picker both hold the same time.
            // With the dictionary list the text is the key and the tag is the remark.
            val goTime = ed_time1.tag.toString()
            val number = ed_number.text.toString()


            // The arguments are positional, so their order must follow ApplyLaunchQRequest's
            // constructor, which takes the down station before the up station.
            val applyLaunchQRequest = ApplyLaunchQRequest(arriveTime, downStationId!!, goTime, lineUuid, upStationId!!, number)
            applyLaunchPresenter.ApplyLaunch(applyLaunchQRequest)
        }
        ed_time1.setOnClickListener {
            if (timeList.isEmpty()) {
                TimePickerHelper.showTimePicker(requireContext()) { _, _, time ->
                    ed_time1.text = time
                    ed_time1.tag = time
                }
            } else {
                // map keeps order, so a dialog index maps straight back to the same timeList
                // entry.
                val arrayList = timeList.map { item ->
                    item.key
                }.toTypedArray()
                var alertDialog: AlertDialog? = null
                val builder = AlertDialog.Builder(requireContext())
                alertDialog = builder
                        .setTitle("请选择")
                        .setSingleChoiceItems(arrayList, 0
                        ) { dialog, which -> // 点击单选框后的处理，这里的which是点击的选项的下标
                            ed_time1.text = timeList[which].key
                            ed_time1.tag = timeList[which].remark
                            dialog?.dismiss()
                        }.create()
                // Item 0 is only pre-checked. Closing with back or an outside tap leaves the field
                // unchanged, because the listener runs only on a tap.
                alertDialog.setCancelable(true)
                alertDialog.show()
            }
        }


        // Same flow as the ride time, but it fills the optional arrival field.
        ed_time2.setOnClickListener {
            if (timeList.isEmpty()) {
                TimePickerHelper.showTimePicker(requireContext()) { _, _, time ->
                    ed_time2.text = time
                    ed_time2.tag = time
                }
            } else {
                val extent = timeList.map { item ->
                    item.key
                }.toTypedArray()
                var alertDialog: AlertDialog? = null
                val builder = AlertDialog.Builder(
                        requireContext())
                alertDialog = builder
                        .setTitle("请选择")
                        .setSingleChoiceItems(extent, 0
                        ) { dialog, which -> // 点击单选框后的处理，这里的which是点击的选项的下标
                            ed_time2.text = timeList[which].key
                            ed_time2.tag = timeList[which].remark
                            if (dialog != null) {
                                dialog.dismiss()
                            }
                        }.create()
                alertDialog.setCancelable(true)
                alertDialog.show()
            }

        }

        // Defaults to 5 when the argument is absent. It is read once, when the listeners are set
        // up.
        val allowSingleMaxNum = requireArguments().getInt("allowSingleMaxNum",5)
        ed_number.setOnClickListener {
            var alertDialog: AlertDialog? = null
            val builder = AlertDialog.Builder(
                    requireContext())
            alertDialog = builder
                    .setTitle("选择乘车人数")
                    .setSingleChoiceItems(getNumList(allowSingleMaxNum), 0
                    ) { dialog, which -> // 点击单选框后的处理，这里的which是点击的选项的下标
                        val toIntSafely = getNumList(allowSingleMaxNum)[which].toIntSafely(1)
                        ed_number.text = toIntSafely.toString()
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                    }.create()
            // Not cancelable, so back or an outside tap cannot close it. Only choosing a count
            // does.
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }


    override fun launchRecruit(data: ResultBean<String>) {
        if (data.code == 0) {
            showLongToast(data.message)
            // The event is posted before this page closes, so subscribers are told while it still
            // exists.
            EventBus.getDefault().post(CloseLineStationEvent())
            finishThis()
        } else {
            showLongToast(data.message)

        }

    }


    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    /**
     * Filled only by onDataDictionarySuccess. Each code-0 reply clears and refills it, and other
     * replies leave it as it was.
     */
    private val timeList = ArrayList<DictionaryInfo>()
    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if (data.code == 0) {
            timeList.clear()
            timeList.addAll(data.data)
        } 
    }

    /**
     * Both presenters are bound to this fragment, so whichever one calls these hooks opens or
     * closes the same dialog.
     */
    override fun onRequestBegin(presenter: Any?) {
        buildDialog()

    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each presenter bound in onCreate is unbound here.
        applyLaunchPresenter.unBindView()
        dictionaryPresenter.unBindView()
    }

}
