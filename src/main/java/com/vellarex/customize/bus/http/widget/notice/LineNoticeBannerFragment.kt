package com.vellarex.customize.bus.http.widget.notice

import android.os.Bundle

/** The notice banner of one bus line: the server keeps a line's notices under the line name as channel. */
class LineNoticeBannerFragment : NoticeBannerFragment() {
    companion object {
        fun getNewInstance(lineName: String) = LineNoticeBannerFragment().apply {
            arguments = Bundle().apply { putString("channelCode", lineName) }
        }
    }
}
