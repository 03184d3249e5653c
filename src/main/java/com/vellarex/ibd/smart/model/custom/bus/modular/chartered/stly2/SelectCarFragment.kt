/*
 * Reads the trip being booked from the JSON argument "charteredDataBean" and asks CarTypePresenter
 * for the car types of the trip's type. Each type is shown as a radio button whose id is its list
 * index plus one. The checked button gives the type and the NumericalView the number of cars. The
 * next button requests a charter quote and, on success, opens CharteredInfoConfirmFragment with
 * the updated trip and the quote as JSON. The presenter is bound in initChildView and unbound in
 * onDestroy.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.chartered.stly2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.CharterQuoteRequest
import com.vellarex.customize.bus.http.bean.RentalCarType
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getCharterApiService
import com.vellarex.customize.bus.http.presenter.custom.home.CarTypePresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.weidget.NumericalView
import com.vellarex.ibd.smart.model.custom.bus.R
import kotlinx.coroutines.launch

/** Picks the car type and the number of cars of a trip, gets its quote and opens the confirmation. */
open class SelectCarFragment : BaseFragment(), CarTypePresenter.CarTypeCallback {
    private val carTypePresenter = CarTypePresenter()
    private lateinit var bean: CharteredDataBean
    /**
     * Empty until carTypeSuccess, so a tap on next before the types arrive finds no type and shows
     * the pick-a-car-type toast.
     */
    private var types: List<RentalCarType> = emptyList()

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.custom_fragment_select_car, container, false)

    override fun initChildView() {
        bean = BaseModelApplication.getGson().fromJson(requireArguments().getString("charteredDataBean"), CharteredDataBean::class.java)
        requireView().findViewById<NumericalView>(R.id.car_numericalView).setValueSetting("1", bean.maxCarNumber.toString())
        carTypePresenter.bindView(this)
        carTypePresenter.getCarType(bean.type)
    }

    override fun initListener() {
        val group = requireView().findViewById<RadioGroup>(R.id.rg_car)
        // Button ids are the index plus one, so id 3 maps to types[2]; an id with no matching type
        // gives null and clears the remark text.
        group.setOnCheckedChangeListener { _, id ->
            requireView().findViewById<TextView>(R.id.tv_car_remark).text = types.getOrNull(id - 1)?.remark
        }
        requireView().findViewById<View>(R.id.btn_next).setOnClickListener {
            // With nothing checked the id is -1, the index -2 is out of range, and getOrNull
            // returns null, which leads to the toast.
            val type = types.getOrNull(group.checkedRadioButtonId - 1) ?: return@setOnClickListener showLongToast("请选择车型")
            val number = requireView().findViewById<NumericalView>(R.id.car_numericalView).value
            // A count below one is refused before any request is made.
            if (number < 1) return@setOnClickListener showLongToast("请选择用车数量")
            lifecycleScope.launch {
                val quote = safeRequest {
                    // The quote request combines the trip as passed in with the chosen type's
                    // carType code and the count just read.
                    getCharterApiService().quote(CharterQuoteRequest(bean.type, bean.time, bean.rideNumber, type.carType, number, bean.stations))
                }
                // A failed quote shows its message and opens nothing.
                if (!quote.isSuccessful) return@launch showLongToast(quote.message)
                val gson = BaseModelApplication.getGson()
                openFragment(requireContext(), CharteredInfoConfirmFragment::class.java.name, "订单确认", Bundle().apply {
                    // copy leaves this fragment's bean as received; only the confirmation page's
                    // copy carries the chosen car type and count.
                    putString("charteredDataBean", gson.toJson(bean.copy(charterCarType = type, selectCarNumber = number)))
                    putString("placeAnOrderPrice", gson.toJson(quote.data))
                })
            }
        }
    }

    override fun carTypeSuccess(data: ResultBean<List<RentalCarType>>) {
        // On failure types and the radio group stay empty.
        if (!data.isSuccessful) return showLongToast(data.message)
        types = data.data
        val group = requireView().findViewById<RadioGroup>(R.id.rg_car)
        types.forEachIndexed { i, t ->
            group.addView(RadioButton(context).apply {
                // For the second type, i is 1 and the id is 2; the listeners above subtract one to
                // find it again.
                id = i + 1
                text = "${t.carTypeName}（${t.seats}座）  起步${t.startPriceDisplay}  ${t.milePriceDisplay}"
            })
        }
        // Checks the first type by default, which runs the change listener and shows that type's
        // remark.
        group.check(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with bindView in initChildView.
        carTypePresenter.unBindView()
    }

    /**
     * Begin and finish need no handling here; only onFail reports anything, as a toast.
     */
    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}

    override fun onFail(presenter: Any?, msg: String?) = showLongToast(msg)
}
