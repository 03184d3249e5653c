/*
 * Keeps the adult and child counts of an order picker and redraws both numbers after every
 * accepted change. The plus and minus buttons all go through one check. Close and confirm go to
 * callbacks the host sets, and confirm hands over the counts as they stand.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.vellarex.ibd.smart.model.custom.bus.R

/**
 * Adult and child counts of an order: at least one adult, at most [maxNumberOfPeople] riders in all;
 * the child row shows only when [showChildrenOrNot].
 */
class PassengerChoseDialogView(
    mContext: Context, showNumberOfAdults: Int, showNumberOfChildren: Int, showChildrenOrNot: Boolean, desc: String,
    private val maxNumberOfPeople: Int
) : FrameLayout(mContext) {
    private var adults = showNumberOfAdults.coerceAtLeast(1)
    /**
     * With the child row hidden, the child count starts at 0 whatever was passed in.
     */
    private var children = if (showChildrenOrNot) showNumberOfChildren else 0
    private var onAffirm: (Int, Int) -> Unit = { _, _ -> }
    private var onClose: () -> Unit = {}

    init {
        LayoutInflater.from(mContext).inflate(R.layout.custom_view_passenger_chose, this, true)
        findViewById<View>(R.id.ll_child).visibility = if (showChildrenOrNot) VISIBLE else GONE
        findViewById<TextView>(R.id.tv_child_desc).text = desc
        findViewById<View>(R.id.btn_adult_minus).setOnClickListener { change(-1, 0) }
        findViewById<View>(R.id.btn_adult_plus).setOnClickListener { change(1, 0) }
        findViewById<View>(R.id.btn_child_minus).setOnClickListener { change(0, -1) }
        findViewById<View>(R.id.btn_child_plus).setOnClickListener { change(0, 1) }
        findViewById<View>(R.id.btn_close).setOnClickListener { onClose() }
        findViewById<View>(R.id.btn_affirm).setOnClickListener { onAffirm(adults, children) }
        show()
    }

    /**
     * Checks run in order: fewer than one adult shows a toast, a negative child count is ignored
     * silently, and a total over the limit shows a toast; only otherwise are both counts stored.
     * With a limit of 3, two adults and one child, the child plus button is refused.
     */
    private fun change(adult: Int, child: Int) {
        val a = adults + adult
        val c = children + child
        when {
            a < 1 -> toast("至少选择1位成人")
            c < 0 -> return
            a + c > maxNumberOfPeople -> toast("最多可选${maxNumberOfPeople}人")
            else -> {
                adults = a
                children = c
                show()
            }
        }
    }

    private fun toast(text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    private fun show() {
        findViewById<TextView>(R.id.tv_adult_num).text = adults.toString()
        findViewById<TextView>(R.id.tv_child_num).text = children.toString()
    }

    fun setOnCloseClick(close: () -> Unit) {
        onClose = close
    }

    fun setOnAffirmClick(affirm: (Int, Int) -> Unit) {
        onAffirm = affirm
    }
}
