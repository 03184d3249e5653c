/*
 * A row that shows one text item and can be highlighted as chosen. setInfo sets the text, stores
 * the row's position and switches the background and text color between chosen and unchosen
 * styles. A click posts a MoneyDefineChoseEvent carrying that position on the default EventBus.
 */
package com.vellarex.ibd.smart.model.xian.iccard.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.vellarex.ibd.smart.model.xian.iccard.event.MoneyDefineChoseEvent
import org.greenrobot.eventbus.EventBus

class SortInfoView : FrameLayout {

    /**
     * Stays -1 until setInfo runs, and the click listener posts nothing while it is -1.
     */
    private var position = -1

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // inflate attaches the layout as a child of this view, which lets findViewById in setInfo
        // reach tv_name.
        inflate(context, R.layout.xa_card_item_money_define_view, this)

        setOnClickListener {
            if (position > -1) {
                EventBus.getDefault().post(MoneyDefineChoseEvent(position))
            }
        }
    }

    /**
     * Both branches set the background and the text color, so a view reused for another row never
     * keeps its previous highlight.
     */
    fun setInfo(info: String, position: Int, chose: Boolean) {
        findViewById<TextView>(R.id.tv_name).text = info
        this.position = position
        if (chose) {
            findViewById<TextView>(R.id.tv_name).setBackgroundResource(R.drawable.xa_card_money_define_background_chose)
            findViewById<TextView>(R.id.tv_name).setTextColor(
                context.resources.getColor(
                    R.color.white
                )
            )
        }else{
            findViewById<TextView>(R.id.tv_name).setBackgroundResource(R.drawable.xa_card_money_define_background_green)
            findViewById<TextView>(R.id.tv_name).setTextColor(
                context.resources.getColor(
                    R.color.colorPrimary
                )
            )
        }
    }

}
