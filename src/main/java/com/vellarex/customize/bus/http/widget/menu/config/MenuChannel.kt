/*
 * Each constant carries the code sent to the server; newInstance stores only that code.
 */
package com.vellarex.customize.bus.http.widget.menu.config

/** The server's menu channels. */
enum class MenuChannel(val channelCode: String) {
    CODE_1("1"), CODE_2("2"), CODE_101("101"), CODE_501("501"), CODE_502("502"), CODE_503("503"),
    CODE_1001("1001"), CODE_BC01("BC01"), SHOP_MALL("SM01")
}
