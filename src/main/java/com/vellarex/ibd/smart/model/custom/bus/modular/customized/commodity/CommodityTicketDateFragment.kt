/*
 * Lets the user pick a sale date for a commodity ticket on a calendar, then opens the contact page
 * with the matching date entry. The product JSON in the arguments drives a presenter request for
 * sale dates. A successful response replaces the in-memory ticket list and starts a background
 * task that copies that list and writes price and remaining-count labels onto the calendar days.
 * The button handler looks up the selected day in the same list. The ticket field is first set in
 * initListener, so retries through the UI status listener rely on that call having run.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.commodity

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vellarex.customize.bus.http.bean.ProduceInfoResponse
import com.vellarex.customize.bus.http.bean.ProductTicketDate
import com.vellarex.customize.bus.http.bean.ProductTicketDateRequest
import com.vellarex.customize.bus.http.presenter.custom.ticket.ProductTicketDatePresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.UiStatusListener
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.saveOneBitTwoRound
import com.vellarex.ibd.base.model.util.saveToYuan
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.stringReplaceNull
import com.vellarex.ibd.base.model.util.getCurrentDate
import com.vellarex.ibd.base.model.util.getNewData
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.getDateFormatDate
import com.vellarex.ibd.base.model.weidget.calendarView.CalendarDay
import com.vellarex.ibd.base.model.weidget.calendarView.MaterialCalendarView
import com.vellarex.ibd.base.model.weidget.calendarView.bean.DateTicketInfo
import com.vellarex.ibd.base.model.weidget.calendarView.decorators.HighlightWeekendsDecorator
import com.vellarex.ibd.base.model.weidget.calendarView.format.MySelectorDecorator
import com.vellarex.ibd.smart.model.custom.bus.R

import kotlinx.android.synthetic.main.custom_fragment_commodity_ticket_date.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.threeten.bp.LocalDate

/**
 * Implements BaseCallback to switch the page status around presenter requests, and
 * UiStatusListener to re-run the date request.
 */
class CommodityTicketDateFragment : BaseFragment(), BaseCallback,
    UiStatusListener {


    /**
     * Written only by the response observer and read by the button handler, both on the main
     * thread.
     */
    private val tickets = mutableListOf<ProductTicketDate>()
    /**
     * Set in initListener; getDate callers read productUuid and allowSearchMaxDays from it, so
     * they throw if it is read earlier.
     */
    private lateinit var ticket: ProduceInfoResponse
    private lateinit var productTicketDate: ProductTicketDatePresenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Binding the view routes onRequestBegin and onFail to this fragment, which checks the
        // presenter type before changing status.
        productTicketDate = ProductTicketDatePresenter().apply {
            bindView(this@CommodityTicketDateFragment)
        }
        // Bound to the fragment's lifecycle; code 0 counts as success.
        productTicketDate.observe(this) {
            when (it.code) {
                0 -> {
                    showPageContentStatus()
                    // Each response replaces the earlier entries, and the first match wins on click.
                    this@CommodityTicketDateFragment.tickets.clear()
                    this@CommodityTicketDateFragment.tickets.addAll(it.data)
                    try {
                        // Each successful response runs on the shared serial executor to build
                        // the calendar marks off the main thread.
                        ApiSimulator().executeOnExecutor(
                            AsyncTask.SERIAL_EXECUTOR
                        )
                    } catch (e: Exception) {
                        // On failure the list has already been replaced, but the calendar gets no
                        // labels.
                        e.printStackTrace()
                    }
                }
                else -> {
                    // Any non-zero code shows the empty page and keeps the previous tickets, so a
                    // later click can still match old entries.
                    showPageEmptyStatus()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; a ClosePayResult posted while the
     * fragment exists closes it on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        finishThis()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws if the inflater is null; attachToRoot is false, so the returned view is not added
        // to the container here.
        return inflater!!.inflate(
            R.layout.custom_fragment_commodity_ticket_date,
            container,
            false
        )

    }

    override fun initChildView() {
        setUiStatusListener(this@CommodityTicketDateFragment)
        val today = LocalDate.now()
        calendarView.setSelectedDate(today)
        calendarView.selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE
        calendarView.showOtherDates = 1
        // Both date strings are split on "-" and read as year, month and day in that order; a part
        // that is not numeric throws.
        val currentDate = getCurrentDate().split("-")
        val newData = getNewData(32).split("-")

        calendarView.state().edit()
            .setMinimumDate(
                CalendarDay.from(
                    currentDate[0].toInt(),
                    currentDate[1].toInt(), currentDate[2].toInt()
                )
            )
            .setMaximumDate(
                CalendarDay.from(
                    newData[0].toInt(),
                    newData[1].toInt(), newData[2].toInt()
                )
            )
            .commit()
        calendarView.addDecorators(
            HighlightWeekendsDecorator(),
            MySelectorDecorator(activity)
        )
        // Clears the selection set above, so the button shows the toast until the user taps a day.
        calendarView.clearSelection()


    }

    override fun initListener() {

        // Parses the product passed by the caller; every later getDate call reads this object.
        ticket = BaseModelApplication.getGson().fromJson(
            arguments?.getString("commodityTicket"),
            ProduceInfoResponse::class.java
        )
        button.setOnClickListener {
            val date_ = calendarView.selectedDate
            if (date_ != null) {

                for (i in tickets) {
                    // Matching compares the selected day's string with sellDate text; if no entry
                    // matches, the click does nothing and shows no message.
                    if (i.sellDate == date_.dateToString) {
                        // Writes into the fragment's own argument bundle, so the next page also
                        // receives the commodityTicket and Standard entries.
                        arguments!!.putString(
                            "productTicketDate",
                            BaseModelApplication.getGson().toJson(i)
                        )

                        // The double-click guard only blocks opening the page; the argument is
                        // still overwritten.
                        if (!BtnClickUtils.isFastDoubleClick()) {
                            requireContext().openFragment(
                                BuyVirtuallyContactFragment::class.java.name,
                                "详情",
                                arguments!!
                            )
                        }
                        // Stops at the first match even when the guard blocked navigation.
                        break

                    }
                }
            } else {
                showLongToast("请选择购买日期")
            }
        }

        getDate(productUuid = ticket.productUuid, allowSearchMaxDays = ticket.allowSearchMaxDays)
    }


    /**
     * 请求时间
     */
    private fun getDate(productUuid: String, allowSearchMaxDays: String) {
        // The request's end date passes the product's allowSearchMaxDays, as an integer, to
        // getNewData.
        val sellEndDay = getNewData(allowSearchMaxDays.toIntSafely())
        // Throws if the arguments or the Standard entry are missing.
        val standard = arguments!!.getString("Standard")!!
        val beginDate = getTimeToString(format = getDateFormatDate())
        val date = ProductTicketDateRequest(
            sellEndDay, productUuid, standard, beginDate
        )
        productTicketDate.get(date)
    }

    override fun onRequestBegin(presenter: Any?) {
        if (presenter is ProductTicketDatePresenter) {
            showPageLoadingStatus()
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {
        if (presenter is ProductTicketDatePresenter) {
            showPageErrorStatus()
        }
    }

    /**
     * The status value is ignored; every callback sends the same request again.
     */
    override fun onUiStatusListener(uiStatus: Int) {
        getDate(productUuid = ticket.productUuid, allowSearchMaxDays = ticket.allowSearchMaxDays)
    }

    override fun onRequestFinish(presenter: Any?) {}

    private inner class ApiSimulator :
        AsyncTask<Void, Void, List<CalendarDay>>() {

        /**
         * Copied on the main thread when the task is built, so a later response that clears and
         * refills tickets cannot change the list this task reads.
         */
        private val snapshot = tickets.toList()


        override fun onPreExecute() {}

        override fun doInBackground(vararg params: Void): List<CalendarDay> {
            val calendarDays = mutableListOf<CalendarDay>()
            for (value in snapshot) {
                // Each sellDate must have three numeric parts after splitting; otherwise toInt
                // throws on the background thread.
                val split = value.sellDate.split("-")
                calendarDays.add(
                    CalendarDay.from(
                        split[0].toInt(),
                        split[1].toInt(), split[2].toInt()
                    )
                )
            }
            return calendarDays
        }

        override fun onPostExecute(calendarDays: List<CalendarDay>) {

            val list = mutableListOf<DateTicketInfo>()


            for (i in snapshot) {
                list.add(
                    DateTicketInfo(
                        i.sellDate.stringReplaceNull(),
                        (i.sellPrice.toIntSafely() / 100.0).saveOneBitTwoRound().saveToYuan(),
                        i.productResidue!!.toInt(), "23:59"
                    )
                )
            }

            // The safe call skips the update when the synthetic view lookup returns null, such as
            // after the fragment's view is gone.
            calendarView?.addDayDescription(list)

        }
    }


}
