package com.vellarex.customize.bus.http.widget.notice.config

/** The server's notice channels (and news categories). */
enum class NoticeChannel(val channelCode: String) {
    CODE_11("11"), CODE_X11("X11"), CODE_12("12"), CODE_13("13"), CODE_16("16"), CODE_19("19"), CODE_21("21"),
    COSE_RM21("RM21"), CODE_1001("1001"), CODE_1120("1120"), CODE_LSXXQD("LSXXQD")
}
