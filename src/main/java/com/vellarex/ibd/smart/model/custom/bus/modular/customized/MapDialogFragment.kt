/*
 * An alert dialog whose message and station string come from the arguments that getInstances
 * stores. Cancel only dismisses the dialog. Confirm sets the fragment result "requestKey" on the
 * parent fragment manager, passing the station string unchanged to whatever listener is registered
 * there.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/** Offers another station (its JSON in "station"); accepting sets the fragment result "requestKey" with it. */
class MapDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle("提示").setMessage(requireArguments().getString("message"))
        .setNegativeButton("取消", null)
        .setPositiveButton("确定") { _, _ -> parentFragmentManager.setFragmentResult("requestKey", bundleOf("station" to requireArguments().getString("station"))) }
        .create()

    companion object {
        // The values go into arguments, so they survive the dialog being re-created and
        // onCreateDialog can read them again.
        fun getInstances(message: String, station: String) = MapDialogFragment().apply { arguments = bundleOf("message" to message, "station" to station) }
    }
}
