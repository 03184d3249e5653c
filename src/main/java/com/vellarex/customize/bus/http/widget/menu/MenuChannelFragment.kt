/*
 * Shows a server-fed menu in a fragment whose root is a bare RecyclerView. newInstance packs the
 * channel code, display name, showAll flag and MenuOptions fields into the arguments, and
 * everything later reads them back from there. initChildView picks the layout from the display,
 * then launches a coroutine tied to the view lifecycle that loads the channel's menu, trims it,
 * refills the shared items list and posts a MenuChannelAddEvent. MenuAdapter reads items and
 * display directly, and every tap goes through open, which checks for double taps and for login.
 */
package com.vellarex.customize.bus.http.widget.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.bean.MenuChannelRequest
import com.vellarex.customize.bus.http.bean.MenuChannelResponse
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.event.MenuChannelAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.http.getContentApiService
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuOptions
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getFullPath
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * A server-fed menu of one channel, shown as [MenuShowDisplay] says (showAll lifts its item limit).
 * A tap opens the item's router action, after login when the item needs it.
 */
class MenuChannelFragment : BaseFragment() {
    companion object {
        fun newInstance(channel: MenuChannel, display: MenuShowDisplay, showAll: Boolean, options: MenuOptions? = null) =
            MenuChannelFragment().apply {
                arguments = Bundle().apply {
                    putString("channelCode", channel.channelCode)
                    // Only the enum name is stored, and initChildView restores it with valueOf.
                    putString("display", display.name)
                    putBoolean("showAll", showAll)
                    // When options or a field is null, a null string is stored; the later ?. reads
                    // treat that as "not given".
                    putString("iconSize", options?.iconSize)
                    putString("payMode", options?.payMode)
                }
            }
    }

    /**
     * Backs the adapter and stays empty until the load finishes, so no rows show before then; each
     * load clears it and refills it completely.
     */
    private val items = ArrayList<MenuChannelResponse>()
    /**
     * Assigned at the start of initChildView; MenuAdapter reads it, so it must be set before any
     * row is created.
     */
    private lateinit var display: MenuShowDisplay
    /**
     * Assigned in initRootView; initChildView uses it, so the root view has to exist first.
     */
    private lateinit var list: RecyclerView

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { isNestedScrollingEnabled = false }.also { list = it }

    override fun initChildView() {
        val args = requireArguments()
        display = MenuShowDisplay.valueOf(args.getString("display")!!)
        // A columns value of 0 means a vertical list, and any other value is the grid's span
        // count; for example, DYNAMIC_GRID_MAX_10 gives a grid of 5 columns.
        list.layoutManager = if (display.columns == 0) LinearLayoutManager(context)
        else GridLayoutManager(context, display.columns)
        // The 8dp top and bottom padding applies only in list mode.
        if (display.columns == 0) list.setPadding(0, dp(8f), 0, dp(8f))
        list.adapter = MenuAdapter()
        viewLifecycleOwner.lifecycleScope.launch {
            // The result is used below whether or not the request worked; its data may be null,
            // which orEmpty turns into an empty list.
            val result = safeRequest { getContentApiService().menuList(MenuChannelRequest(args.getString("channelCode")!!)) }
            val data = result.data.orEmpty()
            items.clear()
            // With showAll, every item is kept; otherwise the list is cut to display.max. For
            // example, with DYNAMIC_GRID_MAX_5 and 8 items from the server, 5 are shown, while the
            // EXPAND_ displays have a max of Int.MAX_VALUE, so take keeps everything.
            items.addAll(if (args.getBoolean("showAll")) data else data.take(display.max))
            list.adapter?.notifyDataSetChanged()
            // A successful answer with no items still counts as FAILED, and the size reported is
            // the count after trimming.
            val status = if (result.isSuccessful && items.isNotEmpty()) NoticeStatus.SUCCESS else NoticeStatus.FAILED
            // The fragment identifies itself by toString(), so listeners tell instances apart by
            // that string rather than by channel.
            EventBus.getDefault().post(MenuChannelAddEvent(this@MenuChannelFragment.toString(), status, items.size))
        }
    }

    /**
     * Converts dp to pixels, dropping any fraction when converting to Int.
     */
    private fun dp(value: Float) = dp2px(requireContext(), value).toInt()

    private fun open(item: MenuChannelResponse) {
        // A rapid second tap is ignored before anything else is checked.
        if (BtnClickUtils.isFastDoubleClick()) return
        // An item whose needLogin is "1" opens the login page when no user is logged in, and this
        // tap ends there without opening the item.
        if (item.needLogin == "1" && !UserLoginCache.isLogin()) return UserLoginCache.openLogin(requireContext())
        val bundle = Bundle()
        // payMode is put in the bundle only when it was given to newInstance.
        requireArguments().getString("payMode")?.let { bundle.putString("payMode", it) }
        RouterForwardUtils.openWebOrNativeAction(requireContext(), item.router, item.name, bundle)
    }

    private inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row layout follows the same columns == 0 rule as the layout manager.
            val layout = if (display.columns == 0) R.layout.custom_item_menu_list else R.layout.custom_item_menu_grid
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            // The icon stays at the layout's own size when iconSize is missing or not a number;
            // "40" makes the icon a 40dp square.
            requireArguments().getString("iconSize")?.toIntOrNull()?.let {
                view.requireViewById<View>(R.id.iv_menu_icon).layoutParams.apply { width = dp(it.toFloat()); height = width }
            }
            // The anonymous holder keeps no view references, so each bind looks its views up again
            // with requireViewById.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.requireViewById<TextView>(R.id.tv_menu_name).text = item.name
            // The same drawable serves both while the icon loads and when it fails to load.
            Glide.with(holder.itemView).load(getFullPath(item.icon)).placeholder(R.drawable.custom_menu_icon)
                .error(R.drawable.custom_menu_icon).into(holder.itemView.requireViewById<ImageView>(R.id.iv_menu_icon))
            // Each bind replaces the listener, so a recycled row always opens its current item.
            holder.itemView.setOnClickListener { open(item) }
        }
    }
}
