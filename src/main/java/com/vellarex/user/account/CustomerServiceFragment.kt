/*
 * Shows the customer service screen, whose one button asks in a dialog before dialing the bus
 * company hotline.
 */
package com.vellarex.user.account

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.callPhone
import com.vellarex.ibd.base.model.weidget.IconButton
import com.vellarex.user.R

/**
 * 客服中心
 */
class CustomerServiceFragment : BaseFragment() {

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_customer_service, container, false);
    }

    override fun initListener() {
        requireView().findViewById<IconButton>(R.id.lb_btn_customer_service1).setOnClickListener(View.OnClickListener {
            // Dialing happens only from the 拨打 button, through callPhone with the number shown in
            // the title; cancel has a null listener, so it just closes the dialog.
            AlertDialog.Builder(requireContext())
                .setTitle("公交公司热线900000")
                .setMessage("是否拨打?")
                .setPositiveButton(
                    "拨打"
                ) { dialog: DialogInterface?, which: Int ->
                    callPhone(requireContext(), "900000")
                }

                .setNegativeButton(
                    resources.getString(R.string.cancel),
                    null
                )
                .show()
        })
    }

}
