/*
 * Shows a channel's notices in two ways. A list fragment fetches them and opens a notice's router
 * on tap. A subclass of NoticeBannerFragment is preset to the text style.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.notice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kevin.delegationadapter.DelegationAdapter
import com.vellarex.customize.bus.http.bean.NoticeRequest
import com.vellarex.customize.bus.http.bean.NoticeResponse
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getContentApiService
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeShowStyle
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.smart.model.custom.bus.modular.real.TwoLineDelegate
import kotlinx.coroutines.launch

/** 公交公告: the notices of one channel ("channelCode") as a list; a tap opens a notice's action. */
class NoticeTextListFragment : BaseFragment() {
    private val adapter = DelegationAdapter().apply {
        addDelegate(object : TwoLineDelegate<NoticeResponse>() {
            init {
                // The notice's router and title are handed to openWebOrNativeAction.
                setOnItemClick { notice, _ -> RouterForwardUtils.openWebOrNativeAction(requireContext(), notice.router, notice.title) }
            }

            override fun title(item: NoticeResponse) = item.title
            // Only the title is shown.
            override fun subtitle(item: NoticeResponse) = ""
        })
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }

    override fun initChildView() {
        // Tied to the view lifecycle, so the request is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            // A missing "channelCode" requests with an empty code.
            val result = safeRequest { getContentApiService().noticeList(NoticeRequest(requireArguments().getString("channelCode", ""))) }
            // Failure, null data and an empty list all show the page's empty status.
            if (result.isSuccessful && !result.data.isNullOrEmpty()) adapter.setDataItems(result.data.toMutableList()) else showPageEmptyStatus()
        }
    }
}

/** A channel's notice titles, one after another, as text. */
class NoticeTextVerticalFragment : NoticeBannerFragment() {
    companion object {
        fun getNewInstance(channelCode: String) = NoticeTextVerticalFragment().apply {
            // Takes the arguments the base factory builds for channelCode with
            // NoticeShowStyle.TEXT, so this fragment starts configured like a text-style banner.
            arguments = NoticeBannerFragment.getNewInstance(channelCode, NoticeShowStyle.TEXT).arguments
        }
    }
}
