package com.vellarex.ibd.base.model.easy

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.fragment.app.DialogFragment
import com.vellarex.ibd.base.model.adapter.RecyclerViewClickListenerImpl
import com.vellarex.ibd.base.model.util.ToastUtil
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * What a tap on a share target does: "copy link" puts [url] on the clipboard; WeChat targets would hand the page
 * ([title], [imageUrl], [description]) to WeChat, which is not installed here, so the user is told so, as then.
 */
class ShareItemClickListener(
    private val infos: List<ShareInfo>, private val fragment: DialogFragment, private val url: String?,
    private val title: String?, imageUrl: String?, description: String?
) : RecyclerViewClickListenerImpl.OnItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        val context = view.context
        if (infos[position].media == SHARE_MEDIA.LINKEDIN) {
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(title, url))
            ToastUtil.showLongToast(context, "已复制链接")
        } else {
            ToastUtil.showLongToast(context, "您还未安装微信客户端")
        }
        fragment.dismiss()
    }

    override fun onItemLongClick(view: View, position: Int) {
    }
}
