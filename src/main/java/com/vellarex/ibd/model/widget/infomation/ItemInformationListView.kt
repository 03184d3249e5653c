/*
 * Inflates the news row layout into itself and fills it from an InformationResponse on each
 * setInformationInfo call. Each call also replaces the click listener, so a reused row opens the
 * latest item. A tap opens WebViewFragment with the item's url under "url" and the news-detail
 * title, unless BtnClickUtils judges it a fast double click.
 */
package com.vellarex.ibd.model.widget.infomation

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.bean.InformationResponse
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.WebViewFragment

/** One news row: title, time, source, read count (when shown) and picture; a tap opens the item's page. */
class ItemInformationListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.item_information_list_view, this)
        // The row sets its own full-width, wrap-height params, and a parent that adds it with
        // other params replaces them.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setInformationInfo(info: InformationResponse, isOpenCount: Boolean = true) {
        requireViewById<TextView>(R.id.tv_information_title).text = info.title
        requireViewById<TextView>(R.id.tv_information_time).text = info.publishTime
        requireViewById<TextView>(R.id.tv_information_source).text = info.source
        // The count text is set even when hidden, so the row shows the current count if it is made
        // visible later.
        requireViewById<TextView>(R.id.tv_information_count).apply {
            visibility = if (isOpenCount) View.VISIBLE else View.GONE
            text = context.getString(R.string.home_read_count, info.readCount)
        }
        // The placeholder colour is shown while loading and also when the image fails.
        Glide.with(this).load(getFullPath(info.rectangleImage)).placeholder(R.color.home_banner_placeholder)
            .error(R.color.home_banner_placeholder).into(requireViewById<ImageView>(R.id.iv_information_image))
        setOnClickListener {
            // A tap too soon after the last one is ignored, so one double tap does not open the
            // page twice.
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            val bundle = Bundle()
            bundle.putString("url", info.url)
            openFragment(context, WebViewFragment::class.java.name, context.getString(R.string.home_news_detail), bundle)
        }
    }
}
