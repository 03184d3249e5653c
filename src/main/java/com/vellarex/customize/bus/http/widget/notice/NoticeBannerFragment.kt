/*
 * Shows a looping banner in a fragment whose root is a BannerViewPager built in code.
 * getNewInstance packs the channel, corner radius, a TEXT flag, text colour and icon into the
 * arguments, and NoticeHolder reads its styling straight from that same Bundle. initChildView
 * configures the banner, then loads the channel's notices in a coroutine tied to the view
 * lifecycle, builds the banner only when notices arrived, and posts a NoticeBannerAddEvent. The
 * notices list is shared by the load and the page-click listener, which indexes it by page
 * position.
 */
package com.vellarex.customize.bus.http.widget.notice

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.bean.NoticeRequest
import com.vellarex.customize.bus.http.bean.NoticeResponse
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.http.getContentApiService
import com.vellarex.customize.bus.http.widget.notice.config.NoticeOptions
import com.vellarex.customize.bus.http.widget.notice.config.NoticeShowStyle
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getFullPath
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.holder.ViewHolder
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/** A looping banner of one notice channel's notices (pictures, or titles only in TEXT style); a tap opens the notice's router action. */
open class NoticeBannerFragment : BaseFragment() {
    companion object {
        /** [cornerRadius] in dp. */
        fun getNewInstance(channelCode: String, showStyle: NoticeShowStyle? = null, options: NoticeOptions? = null, cornerRadius: Int = 8) =
            NoticeBannerFragment().apply {
                arguments = Bundle().apply {
                    putString("channelCode", channelCode)
                    putInt("cornerRadius", cornerRadius)
                    // Only the TEXT style sets this flag; a null style stores false, which gives
                    // the picture banner.
                    putBoolean("text", showStyle == NoticeShowStyle.TEXT)
                    putString("textColor", options?.textColor)
                    // When no options are given the icon is 0, which
                    // setCompoundDrawablesRelativeWithIntrinsicBounds treats as no drawable.
                    putInt("icon", options?.iconResId ?: 0)
                }
            }
    }

    private lateinit var banner: BannerViewPager<NoticeResponse, NoticeHolder>
    /**
     * The banner is created from this same list, so a page position is a valid index into it.
     */
    private val notices = ArrayList<NoticeResponse>()

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        BannerViewPager<NoticeResponse, NoticeHolder>(inflater.context).also { banner = it }

    override fun initChildView() {
        val channelCode = requireArguments().getString("channelCode", "")
        banner.setRoundCorner(dp2px(requireContext(), requireArguments().getInt("cornerRadius", 8).toFloat()).toInt())
            .setCanLoop(true)
            .setHolderCreator { NoticeHolder(requireArguments()) }
            .setOnPageClickListener {
                // Clicks can only happen after create(notices), so "it" always falls within the
                // list.
                val notice = notices[it]
                if (!BtnClickUtils.isFastDoubleClick()) RouterForwardUtils.openWebOrNativeAction(requireContext(), notice.router, notice.title)
            }
        viewLifecycleOwner.lifecycleScope.launch {
            val result = safeRequest { getContentApiService().noticeList(NoticeRequest(channelCode)) }
            notices.clear()
            notices.addAll(result.data.orEmpty())
            // An empty but successful answer leaves the banner unbuilt and reports FAILED.
            val loaded = result.isSuccessful && notices.isNotEmpty()
            if (loaded) banner.create(notices)
            val status = if (loaded) NoticeStatus.SUCCESS else NoticeStatus.FAILED
            // The event carries both the channel and the fragment's toString(), so listeners can
            // match by either one.
            EventBus.getDefault().post(NoticeBannerAddEvent(channelCode, status, this@NoticeBannerFragment.toString()))
        }
    }

    /**
     * Reads its styling from the fragment's arguments Bundle, which the holder creator passes to
     * every page it makes.
     */
    class NoticeHolder(private val args: Bundle) : ViewHolder<NoticeResponse> {
        override fun getLayoutId() = R.layout.custom_item_notice_banner

        override fun onBind(itemView: View, data: NoticeResponse, position: Int, size: Int) {
            itemView.requireViewById<TextView>(R.id.tv_notice_title).text = data.title
            // In TEXT mode the function returns after styling the title, so the picture is hidden
            // and never loaded.
            if (args.getBoolean("text")) return itemView.requireViewById<TextView>(R.id.tv_notice_title).run {
                itemView.requireViewById<ImageView>(R.id.iv_notice_image).visibility = View.GONE
                setBackgroundColor(Color.TRANSPARENT)
                // With no textColor the default dark grey is used; a malformed colour string makes
                // parseColor throw IllegalArgumentException.
                setTextColor(Color.parseColor(args.getString("textColor") ?: "#FF333333"))
                setCompoundDrawablesRelativeWithIntrinsicBounds(args.getInt("icon"), 0, 0, 0)
            }
            // In picture mode the placeholder colour shows both while loading and on error.
            Glide.with(itemView).load(getFullPath(data.image)).placeholder(R.color.home_banner_placeholder)
                .error(R.color.home_banner_placeholder).into(itemView.requireViewById<ImageView>(R.id.iv_notice_image))
        }
    }
}
