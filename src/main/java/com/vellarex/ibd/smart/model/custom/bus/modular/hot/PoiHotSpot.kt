/*
 * Defines the hot-spot category model and the view that shows one category. The view draws a bold
 * title in the category's colour over a three-column grid of its places. Taps on places are
 * forwarded to a caller's listener.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.hot

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kevin.delegationadapter.DelegationAdapter
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.smart.model.custom.bus.modular.hot.adapter.PoiHotSpotAdapterDelegate

/** A hot-spot category of the asset PoiHotSpot.json: its title (type), the title's colour, and its places ("a,b,c"). */
data class PoiHotSpotModel(val type: String, val typeColor: String, val name: String)

/** A category: its coloured title over a grid of its places. */
class PoiHotSpotView(context: Context) : LinearLayout(context) {
    private val title = TextView(context)
    /**
     * One delegate serves every grid, so setOnItemClick works whether it is called before or after
     * showView.
     */
    private val delegate = PoiHotSpotAdapterDelegate()

    init {
        orientation = VERTICAL
        // 12 dp converted to pixels, with no bottom padding.
        val p = context.dp2px(12f).toInt()
        setPadding(p, p, p, 0)
        title.textSize = 16f
        title.setTypeface(title.typeface, Typeface.BOLD)
        addView(title)
    }

    /**
     * Each call appends another grid under the title.
     */
    fun showView(type: String, typeColor: String, names: String) {
        title.text = type
        // parseColor throws IllegalArgumentException on a colour string it cannot parse.
        title.setTextColor(Color.parseColor(typeColor))
        addView(RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = DelegationAdapter().apply {
                addDelegate(delegate)
                // "a,b,c" gives three cells in one row; an empty string gives a single empty cell.
                setDataItems(names.split(",").toMutableList())
            }
        })
    }

    /**
     * Drops the position and passes only the place name.
     */
    fun setOnItemClick(click: PoiHotSpotAdapterDelegate.ItemClickPoi) = delegate.setOnItemClick { name, _ -> click.onItemClick(name) }
}
