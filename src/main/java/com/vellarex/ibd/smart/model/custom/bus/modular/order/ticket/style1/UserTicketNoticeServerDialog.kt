/*
 * A dialog that reads a phone number and hands it to the registered listener when confirm is
 * pressed. An invalid number only shows a toast. The listener has to be registered before the user
 * confirms, or the number goes nowhere, and the dialog does not dismiss itself.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.ticket.style1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.vellarex.ibd.smart.model.custom.bus.R

/** Asks for the new phone number that receives the subscription's messages. */
class UserTicketNoticeServerDialog : DialogFragment() {
    interface SubscribeChangePhoneListener {
        fun changePhone(phone: String)
    }

    /**
     * Held only in memory, so after the dialog is recreated it stays null until it is registered
     * again.
     */
    private var listener: SubscribeChangePhoneListener? = null

    fun registerChangePhoneListener(listener: SubscribeChangePhoneListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.custom_dialog_change_phone, container, false).apply {
            findViewById<View>(R.id.btn_confirm).setOnClickListener {
                val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
                // After trimming, the input must be exactly 11 digits starting with 1. Any other
                // length or leading digit is rejected.
                if (!phone.matches(Regex("1\\d{10}"))) Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show()
                else listener?.changePhone(phone)
            }
        }
}
