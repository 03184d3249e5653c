/*
 * A form fragment for adding a passenger or editing one, chosen by the "type" argument. In edit
 * mode it decodes the passenger from the "passenger" JSON argument, fills the fields and locks
 * name and ID card. Submit checks that name and ID card are filled in. An add goes through
 * AddPassengerPresenter and returns in addPassengerSuccess. An edit is handed to the application's
 * modify service, and its progress comes back as ModifyPassengerStatusEvent over EventBus. Delete
 * goes through DeletePassengerPresenter. The presenters and the EventBus registration are bound in
 * onCreate and released in onDestroy.
 */
package com.vellarex.user.passenger

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vellarex.customize.bus.http.bean.ModifyPassengerInfo
import com.vellarex.customize.bus.http.bean.NewPassengerInfo
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.event.ModifyPassengerInfoEvent
import com.vellarex.customize.bus.http.presenter.user.passenger.AddPassengerPresenter
import com.vellarex.customize.bus.http.presenter.user.passenger.DeletePassengerPresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.event.ModifyPassengerStatus
import com.vellarex.ibd.base.model.event.ModifyPassengerStatusEvent
import com.vellarex.user.R
import com.vellarex.user.app.UserApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.user_fragment_edit_passenger.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditPassengerFragment : BaseFragment(), AddPassengerPresenter.NewPassengerCallback,
        DeletePassengerPresenter.DeletePassengerCallback {
    // 1 adds a new passenger, 2 edits the one passed in the arguments
    private var status = 1
    private lateinit var addPassengerPresenter: AddPassengerPresenter
    private lateinit var deletePassengerPresenter: DeletePassengerPresenter
    /**
     * Stays null in add mode, or when the "passenger" argument is missing or decodes to null.
     */
    private var passenger: PassengerInfoResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPassengerPresenter = AddPassengerPresenter()
        addPassengerPresenter.bindView(this)
        deletePassengerPresenter = DeletePassengerPresenter()
        deletePassengerPresenter.bindView(this)
        // The fragment must be registered before an edit is submitted, or the modify result events
        // posted by the service would not reach modifyPassengerStatusEvent.
        EventBus.getDefault().register(this)
    }

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.user_fragment_edit_passenger, container, false)

    override fun initChildView() {
        // The key falls back to 1 when it is absent, but arguments must be set, since the !!
        // throws on a null bundle.
        status = arguments?.getInt("type", 1)!!
        if (status != 1) {
            val json = arguments?.getString("passenger")
            // Gson returns null for a null JSON string, so a missing argument leaves passenger
            // null rather than failing here.
            passenger = BaseModelApplication.getGson().fromJson(json, PassengerInfoResponse::class.java)
        }
        // A status other than 1 or 2 neither shows nor hides the delete button, so the layout's
        // default visibility applies.
        if (status != 1) {
            if (status == 2) {
                btn_delete.visibility = View.VISIBLE
                // Name and ID card are locked because the modify request below carries neither of
                // them.
                cdt_user_name.setContentUneditable(true)
                cdt_user_id_card.setContentUneditable(true)
                if (passenger != null) {
                    cdt_user_name.setContentText(passenger!!.passengerName)
                    cdt_user_id_card.setContentText(passenger!!.passengerIdCard)
                    cdt_user_address.setContentText(passenger!!.address)
                    cdt_user_phone.setContentText(passenger!!.phoneNumber)
                }
            }
        } else {
            btn_delete.visibility = View.GONE
        }
    }

    override fun initListener() {
        btn_submit.setOnClickListener {
            val userName = cdt_user_name.contentText
            val userIdCard = cdt_user_id_card.contentText
            val userAddress = cdt_user_address.contentText
            val userPhone = cdt_user_phone.contentText

            if (userName.isEmpty()) {
                showLongToast("姓名为不能为空")
                return@setOnClickListener
            }

            if (userIdCard.isEmpty()) {
                showLongToast("身份证号不能为空")
                return@setOnClickListener
            }

            if (status == 1) {
                // Only the four form values are supplied, and every other constructor argument is
                // an empty string.
                val passengerInfo = NewPassengerInfo("", userAddress, "", "", userIdCard, userPhone, userName, "")
                addPassengerPresenter.addPassenger(passengerInfo)
            } else {
                // The result of the modification comes back through modifyPassengerStatusEvent
                val uuid = passenger?.passengerUuid ?: ""
                // The name and ID card are not sent. If passenger is null, the uuid is an empty
                // string.
                val modifyInfo = ModifyPassengerInfo("", userAddress, "", "", userPhone, "", uuid)
                UserApplication.getModifyPassengerService().onModifyEvent(ModifyPassengerInfoEvent(modifyInfo))
            }
        }

        btn_delete.setOnClickListener {
            // In add mode passenger is null, so a tap here does nothing even if the button is
            // visible.
            if (passenger != null) {
                deletePassengerPresenter.deletePassenger(passenger!!)
            }
        }
    }

    override fun addPassengerSuccess(bean: ResultBean<String>) {
        // A result code of 0 is treated as success and closes the screen. Any other code shows the
        // server's message and keeps the form open.
        if (bean.code == 0) {
            showLongToast("添加成功")
            finishThis()
        } else {
            showLongToast(bean.message)
        }
    }

    /**
     * Left empty, so the OnStart and OnFinish modify events routed here have no visible effect.
     */
    override fun onRequestBegin(any: Any?) {
    }

    override fun onRequestFinish(any: Any?) {
    }

    override fun onFail(any: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        addPassengerPresenter.unBindView()
        deletePassengerPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    override fun deletePassengerSuccess(bean: ResultBean<String>) {
        if (bean.code == 0) {
            showLongToast("已删除")
            finishThis()
        } else {
            showLongToast(bean.message)
        }
    }

    /**
     * MAIN delivery lets the toast and finishThis run on the UI thread. Every
     * ModifyPassengerStatusEvent posted while this fragment is registered arrives here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun modifyPassengerStatusEvent(event: ModifyPassengerStatusEvent) {
        when (event.status) {
            ModifyPassengerStatus.OnStart -> this.onRequestBegin("1")
            ModifyPassengerStatus.OnFinish -> this.onRequestFinish("1")
            ModifyPassengerStatus.OnError -> this.onFail("1", event.content)
            ModifyPassengerStatus.OnSuccess -> {
                // The TypeToken keeps the generic ResultBean<String?> type for Gson. The event
                // content must be JSON with the same code and message shape as the presenter
                // results.
                val result = Gson().fromJson<ResultBean<String?>>(event.content, object : TypeToken<ResultBean<String?>>() {}.type)
                if (result.code == 0) {
                    showLongToast("修改成功")
                    finishThis()
                } else {
                    showLongToast(result.message)
                }
            }
        }
    }

}
