/*
 * Shows share targets as a three-column grid in a bottom sheet. onCreateView inflates the layout,
 * and onViewCreated reads url, title, imageUrl and description from the arguments, builds the
 * target list and binds it through a DelegationAdapter with a ShareAdapter delegate. The same
 * list, the four values and the fragment go to ShareItemClickListener through a touch listener on
 * the grid. Views are reached through synthetic properties backed by the AndroidExtensions
 * delegate, and the cancel button dismisses the sheet.
 */
package com.vellarex.ibd.base.model.easy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.adapter.RecyclerViewClickListenerImpl
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.kevin.delegationadapter.DelegationAdapter
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.base_fragment_share.*

class ShareFragment : BottomSheetDialogFragment(), AndroidExtensions by AndroidExtensionsImpl() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.base_fragment_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was created without a Bundle; each individual
        // value may still be null.
        val url = requireArguments().getString("url")
        val title = requireArguments().getString("title")
        val imageUrl = requireArguments().getString("imageUrl")
        val description = requireArguments().getString("description")

        // List order sets grid positions, and the click listener receives this same list, so a
        // touched position maps to its entry here.
        val infos = arrayListOf(
            ShareInfo("复制链接", R.mipmap.base_share_link, SHARE_MEDIA.LINKEDIN),
            ShareInfo("微信", R.mipmap.icon_wechat_pay, SHARE_MEDIA.WEIXIN),
            ShareInfo("微信朋友圈", R.mipmap.base_icon_wechat_friend, SHARE_MEDIA.WEIXIN_CIRCLE)
        )

        btn_cancel.setOnClickListener {
            dismiss()
        }

        val adapter = DelegationAdapter()
        adapter.addDelegate(ShareAdapter())
        adapter.setDataItems(infos)
        recyclerView.adapter = adapter

        // Three columns, so the three entries fill exactly one row.
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        // Clicks come from touch handling on the RecyclerView rather than from the adapter's
        // views.
        recyclerView.addOnItemTouchListener(
            RecyclerViewClickListenerImpl(
                recyclerView, ShareItemClickListener(
                    infos,
                    this, url, title, imageUrl, description
                )
            )
        )
    }
}
