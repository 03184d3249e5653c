package com.vellarex.ibd.base.model.weidget

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet: [cancelable] by a touch outside or back; [expanded] opens it at full height. */
fun customBottomSheetDialog(context: Context, cancelable: Boolean, expanded: Boolean = false) = BottomSheetDialog(context).apply {
    setCancelable(cancelable)
    if (expanded) behavior.state = BottomSheetBehavior.STATE_EXPANDED
}

@JvmName("customBottomSheetDialogOf")
fun Context.customBottomSheetDialog(cancelable: Boolean, expanded: Boolean = false) = customBottomSheetDialog(this, cancelable, expanded)
