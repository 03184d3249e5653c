package com.vellarex.customize.bus.http.widget.notice.config

/** TEXT: the notices' titles only, as a line of text (no picture). */
enum class NoticeShowStyle { TEXT }

/** Colour ("#RRGGBB") and leading icon of TEXT-style notices. */
data class NoticeOptions(val textColor: String, val iconResId: Int = 0)
