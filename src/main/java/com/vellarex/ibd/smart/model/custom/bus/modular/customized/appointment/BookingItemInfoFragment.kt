/*
 * Shows the details of one booking. The booking arrives as a JSON string in the fragment arguments
 * and Gson turns it into a BookingListBean. The bean fills the title, time and phone views. Its
 * dynamicFormData string is parsed into the shared `array`, and the inner adapter shows that array
 * as key/value rows. `array` must be set before the adapter is attached, because both the row
 * count and the row binding read it. The BaseCallback hooks are empty.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.appointment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellarex.customize.bus.http.bean.BookingListBean
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.custom_fragment_booking_info.*

import org.json.JSONArray
import org.json.JSONObject

class BookingItemInfoFragment : BaseFragment(), BaseCallback {

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_booking_info, container, false)
    }

    /**
     * Set only in onViewCreated. If the adapter reads it before then, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var array: JSONArray

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bean is nullable, so every field below is read with ?. and an absent bean leaves the
        // views with null text.
        val bean: BookingListBean? = Gson().fromJson(
            arguments?.getString("BookingListBean"),
            BookingListBean::class.java
        )
        booking_info_title.text = bean?.appointmentName

        booking_info_subTime.text = bean?.createTime
        booking_info_bookingTime.text = bean?.interval

        booking_info_phone.text = bean?.mobile

        // Each element should be an object with "key" and "value" members, which onBindViewHolder
        // reads row by row.
        array = JSONArray(bean?.dynamicFormData)

        booking_info_recyclerView.layoutManager = LinearLayoutManager(context)
        // Attached only after `array` is assigned. As an inner class, the adapter reads the
        // fragment's `array` directly.
        booking_info_recyclerView.adapter = InforAdapter()
    }


    inner class InforAdapter : RecyclerView.Adapter<InforAdapter.MyViewHold>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHold {
            var view: View =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.custom_booking_info_list_item,
                    parent,
                    false
                )
            return MyViewHold(view)

        }

        override fun onBindViewHolder(holder: MyViewHold, position: Int) {
            // Each element must be an object with "key" and "value". A failing row is logged and
            // its text is cleared.
            try {
                var jsonObject: JSONObject = array.getJSONObject(position)
                holder.tvkey.text = jsonObject.getString("key")
                holder.tvValue.text = jsonObject.getString("value")
            } catch (e: Exception) {
                holder.tvkey.text = ""
                holder.tvValue.text = ""
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            // One row per element. For example,
            // [{"key":"Name","value":"A"},{"key":"Seat","value":"3"}] gives two rows.
            return array.length()
        }

        /**
         * Finds its two text views once per inflated row, so rebinding does not search the view
         * tree again.
         */
        inner class MyViewHold(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var tvkey: TextView = itemView.findViewById<TextView>(R.id.ingo_booking_list_key)
            var tvValue: TextView = itemView.findViewById<TextView>(R.id.ingo_booking_list_value)

        }
    }

    /**
     * No request is issued by this fragment, so the request callbacks do nothing.
     */
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

}
