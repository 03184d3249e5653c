/*
 * Shows a PassengerChoseDialogView in a bottom sheet and hands the confirmed adult and child
 * counts to a caller's callback. The starting values come from fragment arguments that newInstance
 * writes. Callers build the sheet with newInstance, call setOnAffirmClick and then show it. The
 * callback is held only in a field, so a sheet rebuilt by the framework falls back to the no-op
 * default.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger.PassengerChoseDialogView

/** The rider counts of an order in a bottom sheet (see PassengerChoseDialogView). */
class PassengerChoseBottomSheetDialog : BottomSheetDialogFragment() {
    /**
     * The no-op default lets a sheet shown without setOnAffirmClick still confirm and close.
     */
    private var onAffirm: (Int, Int) -> Unit = { _, _ -> }

    fun setOnAffirmClick(affirm: (Int, Int) -> Unit) {
        onAffirm = affirm
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The keys read here must match the ones newInstance writes. A missing Int key reads as 0.
        val args = requireArguments()
        return PassengerChoseDialogView(requireContext(), args.getInt("adult"), args.getInt("child"), args.getBoolean("showChild"),
            "", args.getInt("max")).apply {
            setOnCloseClick { dismiss() }
            // The caller's callback runs before dismiss, while the sheet is still attached.
            setOnAffirmClick { a, c ->
                onAffirm(a, c)
                dismiss()
            }
        }
    }

    companion object {
        /**
         * Positional calls resolve to this overload, because Kotlin prefers the candidate without
         * varargs. The two overloads below differ only in parameter names, so named-argument calls
         * also work, and both forward here.
         */
        fun newInstance(maxNumber: Int, showChildrenOrNot: Boolean, numberOfAdults: Int, numberOfChildTickets: Int) =
            PassengerChoseBottomSheetDialog().apply {
                arguments = bundleOf("max" to maxNumber, "showChild" to showChildrenOrNot, "adult" to numberOfAdults, "child" to numberOfChildTickets)
            }

        /** The same, under the V3 page's names. */
        fun newInstance(maxCount: Int, showChild: Boolean, adultCount: Int, childCount: Int, vararg none: Unit) =
            newInstance(maxCount, showChild, adultCount, childCount)

        /** The same, under the V2 page's names. */
        fun newInstance(max: Int, showChildren: Boolean, adults: Int, children: Int, vararg none: String) =
            newInstance(max, showChildren, adults, children)
    }
}
