/*
 * Builds and submits a booking form. When the view is set up, it requests form nodes for the name
 * passed in the arguments and renders one ItemAppointmentInfoView per node. If a node's first
 * child marks a time relation, it shows the time row and stores that node's index in the row's
 * tag. Tapping the time row fetches a date plan for that item's chosen option and opens
 * AppointmentAlertPickFragment, whose callback writes the date and time back. Submit checks the
 * uuid, contact fields, time and every item's choice before sending BookingInputSubmitData. The
 * presenters and the EventBus registration are created in onCreate and released in onDestroy.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.appointment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.vellarex.customize.bus.http.bean.AppointmentPlanDate
import com.vellarex.customize.bus.http.bean.BookingInputNodeInfo
import com.vellarex.customize.bus.http.bean.BookingInputSubmitData
import com.vellarex.customize.bus.http.bean.DynamicFormData
import com.vellarex.customize.bus.http.presenter.custom.appointment.AppointmentPlanPresenter
import com.vellarex.customize.bus.http.presenter.custom.appointment.BookingListPresenter
import com.vellarex.customize.bus.http.presenter.custom.appointment.BookingSubmitPresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.AppointmentChangedEvent
import com.google.gson.Gson
import kotlinx.android.synthetic.main.custom_fragment_booking.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class AppointmentFragment : BaseFragment(), BaseCallback {
    private lateinit var mBookingListPresenter: BookingListPresenter
    private lateinit var appointmentPlanPresenter: AppointmentPlanPresenter
    private lateinit var mBookingSubmitPresenter: BookingSubmitPresenter
    /**
     * Set only by createFormItem. Submit is refused while it is null or empty, which is what makes
     * the later non-null assertion hold.
     */
    private var appointmentUuid: String? = null

    override fun onFail(presenter: Any?, msg: String?) {

    }

    override fun onRequestBegin(presenter: Any?) {

    }

    override fun onRequestFinish(presenter: Any?) {

    }

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.custom_fragment_booking, container, false)
    }

    /**
     * The three lateinit presenters are created, bound to this callback and observed here, so
     * every later use of them depends on onCreate having run first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        mBookingListPresenter = BookingListPresenter()
        mBookingSubmitPresenter = BookingSubmitPresenter()
        mBookingListPresenter.bindView(this)
        mBookingSubmitPresenter.bindView(this)

        // Code 0 rebuilds the form from the returned nodes. Any other code shows the server
        // message and leaves the current rows in place.
        mBookingListPresenter.observe(this) {
            if (it.code == 0) {
                createFormItem(it.data)
            } else {
                showLongToast(it.message)
            }
        }
        // The message is toasted whatever the code, but only code 0 closes the fragment.
        mBookingSubmitPresenter.observe(this) {
            showShortToast(it.message)
            if (it.code == 0) {
                finishThis()
            }
        }

        appointmentPlanPresenter = AppointmentPlanPresenter()
        appointmentPlanPresenter.bindView(this)
        appointmentPlanPresenter.observe(this) {
            if (it.code == 0) {
                val bundle = Bundle()
                // The picker receives the whole plan as JSON under the "object" argument key.
                bundle.putString("object", Gson().toJson(it.data))
                val fragment = AppointmentAlertPickFragment()
                fragment.arguments = bundle
                fragment.show(childFragmentManager, "AppointmentAlertPickFragment")
                // Choosing a pair stores and shows both values, reset clears both, and exit leaves
                // the current choice untouched.
                fragment.setCallback(object : AppointmentAlertPickFragment.Callback{
                    override fun onExit() {

                    }

                    override fun onADPChose(
                        date: AppointmentPlanDate?,
                        time: AppointmentPlanDate?
                    ) {
                        setAppointmentTime(date, time)
                    }

                    override fun onResetChose() {
                        setAppointmentTime(null, null)
                    }
                })
            } else {
                showLongToast(it.message)
            }
        }

    }

    /**
     * Mirrors onCreate, so no event or presenter result reaches this fragment after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mBookingListPresenter.unBindView()
        mBookingSubmitPresenter.unBindView()
        appointmentPlanPresenter.unBindView()
    }


    override fun initChildView() {
        super.initChildView()
        // A missing argument still sends the request, with an empty appointmentName.
        val appointmentName = arguments?.getString("appointmentMenuAction") ?: ""
        val params = HashMap<String, String>().apply {
            this["appointmentName"] = appointmentName
        }
        mBookingListPresenter.get(params)
    }

    override fun initListener() {
        super.initListener()
        submit_booking.setOnClickListener {
            if (TextUtils.isEmpty(appointmentUuid)) {
                showLongToast("暂时无法提交")
                return@setOnClickListener
            }
            val phone = tv_user_phone.text.toString()
            val name = tv_user_name.text.toString()
            // Only the length is checked: the phone must be exactly 11 characters, whatever they
            // are.
            if (TextUtils.isEmpty(phone) || phone.length != 11) {
                showLongToast("请输入联系人电话")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(name)) {
                showLongToast("请输入联系人")
                return@setOnClickListener
            }
            // A time is required only when createFormItem made the time row visible. Otherwise
            // planUuid goes out as an empty string through orEmpty.
            if (appointment_time_cl.visibility == View.VISIBLE && time == null) {
                showLongToast("请选择预约时间")
                return@setOnClickListener
            }
            // Null means at least one form item has no choice yet.
            val dynForm = buildDynForm()
            if (dynForm == null) {
                showLongToast("请完成表单选择")
                return@setOnClickListener
            } else {
                mBookingSubmitPresenter.submit(
                    BookingInputSubmitData(
                        appointmentUuid!!,
                        dynForm, phone, name,
                        time?.planUuid.orEmpty()
                    )
                )
            }
        }

        appointment_time_cl.setOnClickListener {
            // The tag holds the item index set in createFormItem, so with no tag a tap does
            // nothing. The cast relies on item_container holding only ItemAppointmentInfoView
            // rows.
            val itemIndex = appointment_time_cl.tag
            itemIndex?.let {
                val itemAppointmentInfoView = item_container.getChildAt(itemIndex as Int) as ItemAppointmentInfoView
                val choseBean = itemAppointmentInfoView.choseBean
                if (choseBean == null) {
                    // The date plan is keyed by that item's chosen option, so the item's own
                    // fieldMessage is shown as the prompt until a choice exists.
                    showLongToast(itemAppointmentInfoView.bean!!.fieldMessage)
                    return@setOnClickListener
                } else {
                    appointmentPlanPresenter.getDatePlan(choseBean.treeUuid)
                }
            }
        }

    }

    /**
     * Written only through setAppointmentTime. Submit reads the planUuid from time.
     */
    private var date : AppointmentPlanDate? = null
    private var time : AppointmentPlanDate? = null

    private fun createFormItem(src: List<BookingInputNodeInfo>?) {
        item_container.removeAllViews()
        // Takes appointmentUuid from the first node only. A null or empty src leaves it null and
        // adds no rows.
        appointmentUuid = src?.firstOrNull()?.appointmentUuid
        // Rows are added in src order, so the index stored in the tag matches the child position
        // the time row's click handler reads. For example, if the node at index 2 has a first
        // child with relateTimeMark "1", the tag becomes 2. When several nodes carry the mark, the
        // last one wins.
        src?.forEachIndexed { index, it ->
            item_container.addView(ItemAppointmentInfoView(context!!).apply {
                setNodeInfo(bean = it)
            })
            it.childNodes?.let {
                val timeMark = it.firstOrNull()?.relateTimeMark
                if (timeMark == "1"){
                    // remember which form item decides the bookable time slots
                    appointment_time_cl.tag = index
                    appointment_time_cl.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Any appointment change clears the picked slot, so the user must pick again before a
     * time-required submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onAppointmentChangedEvent(event: AppointmentChangedEvent) {
        setAppointmentTime(null, null)
    }

    /**
     * Used by both picker callbacks and the change event, so the fields and the label always
     * change together.
     */
    private fun setAppointmentTime(date: AppointmentPlanDate?, time: AppointmentPlanDate?) {
        this.date = date
        this.time = time
        // The label is filled only when both values exist, as appointmentDate and interval joined
        // by one space. Otherwise it is cleared.
        if (date != null && time != null){
            tv_appointment_time.text = date.appointmentDate + " " + time.interval
        } else {
            tv_appointment_time.text = null
        }
    }

    /**
     * Builds one entry per row, in row order, from the row bean's fieldType and treeUuid plus the
     * chosen option's treeUuid. It returns null at the first row without a choice and drops the
     * entries collected so far. An empty container yields an empty list, which passes the submit
     * check.
     */
    private fun buildDynForm(): ArrayList<DynamicFormData>? {
        val lst = ArrayList<DynamicFormData>()
        item_container.children.forEach {
            it as ItemAppointmentInfoView
            val choseBean = it.choseBean ?: return null
            val bean = it.bean!!
            lst.add(
                DynamicFormData(
                    bean.fieldType,
                    bean.treeUuid,
                    choseBean.treeUuid
                )
            )
        }
        return lst
    }

}
