/*
 * Inflates a layout holding a ViewFlipper, then loads the user's notices in a coroutine tied to
 * the view lifecycle. Each notice becomes a single-line TextView, ellipsized at the end, built
 * from its title and content through the home_user_notice string. Flipping starts only when there
 * are two or more notices. Afterwards the fragment posts a UserNoticeAddEvent carrying its
 * toString() and a SUCCESS or FAILED status.
 */
package com.vellarex.customize.bus.http.widget.notice

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.event.UserNoticeAddEvent
import com.vellarex.customize.bus.http.http.getContentApiService
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.base.BaseFragment
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/** The signed-in user's notices, one line each, turning every few seconds. */
class UserNoticeFragment : BaseFragment() {
    private lateinit var flipper: ViewFlipper

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.custom_fragment_user_notice, container, false).also {
            flipper = it.requireViewById(R.id.vf_user_notice)
        }

    override fun initChildView() {
        viewLifecycleOwner.lifecycleScope.launch {
            val result = safeRequest { getContentApiService().userNotice() }
            val notices = result.data.orEmpty()
            // Each notice becomes one child of the flipper, which shows one child at a time.
            notices.forEach {
                flipper.addView(TextView(requireContext()).apply {
                    text = getString(R.string.home_user_notice, it.title, it.content)
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.END
                })
            }
            // A single notice stays still, and with none the flipper stays empty.
            if (notices.size > 1) flipper.startFlipping()
            // SUCCESS requires both a successful request and at least one notice.
            val status = if (result.isSuccessful && notices.isNotEmpty()) NoticeStatus.SUCCESS else NoticeStatus.FAILED
            EventBus.getDefault().post(UserNoticeAddEvent(this@UserNoticeFragment.toString(), status))
        }
    }
}
