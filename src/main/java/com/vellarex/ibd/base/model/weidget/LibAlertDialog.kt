/*
 * Setters chain by returning the dialog, so a caller sets data, cancelability and the button, then
 * calls show, which uses a fixed tag. onCreateDialog builds the AlertDialog from those fields.
 */
package com.vellarex.ibd.base.model.weidget

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A message dialog with one button. */
class LibAlertDialog : DialogFragment() {
    data class DialogData(val title: String, val msg: String)

    /**
     * The settings live only in fields, so a recreated dialog falls back to empty text, the
     * default button text and a no-op action.
     */
    private var data = DialogData("", "")
    private var button = "确定"
    private var onButton: () -> Unit = {}

    fun setDialogData(data: DialogData) = apply { this.data = data }

    fun setIsCancelable(cancelable: Boolean) = apply { isCancelable = cancelable }

    fun setSingleButton(text: String, onClick: () -> Unit) = apply { button = text; onButton = onClick }

    fun show(manager: FragmentManager) = show(manager, "LibAlertDialog")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(data.title).setMessage(data.msg).setPositiveButton(button) { _, _ -> onButton() }.create()
}
