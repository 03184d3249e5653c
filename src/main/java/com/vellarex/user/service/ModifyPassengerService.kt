/*
 * Turns ModifyPassengerInfoEvent posts on the default EventBus into update requests on an
 * UpdatePassengerPresenter. It rebroadcasts the presenter's callbacks as
 * ModifyPassengerStatusEvent posts that carry a status and a string payload. Construction binds
 * the presenter and subscribes to the bus, and onDestroy must be called to undo both.
 */
package com.vellarex.user.service

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.event.ModifyPassengerInfoEvent
import com.vellarex.customize.bus.http.presenter.user.passenger.UpdatePassengerPresenter
import com.vellarex.ibd.base.model.event.ModifyPassengerStatus
import com.vellarex.ibd.base.model.event.ModifyPassengerStatusEvent
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ModifyPassengerService : UpdatePassengerPresenter.UpdatePassengerCallback {
    private var presenter = UpdatePassengerPresenter()

    init {
        presenter.bindView(this)
        // Registration happens at construction, so each ModifyPassengerInfoEvent posted from then
        // until onDestroy starts an update.
        EventBus.getDefault().register(this)
    }

    fun onDestroy() {
        presenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyEvent(event: ModifyPassengerInfoEvent) {
        presenter.updatePassenger(event.bean)

    }

    override fun updatePassengerSuccess(data: ResultBean<String>) {
        // The whole result bean is serialized with Gson, so subscribers get it as a JSON string.
        EventBus.getDefault().post(ModifyPassengerStatusEvent(ModifyPassengerStatus.OnSuccess, Gson().toJson(data)))
    }

    override fun onRequestBegin(presenter: Any?) {
        EventBus.getDefault().post(ModifyPassengerStatusEvent(ModifyPassengerStatus.OnStart, ""))
    }

    override fun onRequestFinish(presenter: Any?) {
        EventBus.getDefault().post(ModifyPassengerStatusEvent(ModifyPassengerStatus.OnFinish, ""))
    }

    override fun onFail(presenter: Any?, msg: String?) {
        // A null failure message becomes an empty string, so the event payload is never null.
        EventBus.getDefault().post(ModifyPassengerStatusEvent(ModifyPassengerStatus.OnError, msg ?: ""))
    }
}
