/*
 * Names the ad slots. value is just the constant's name, so SEARCH gives "SEARCH".
 */
package com.vellarex.ibd.model.common.data.ad

/** Where an ad would show. */
enum class AdPosition {
    HOME_PAGE_BANNER, INFORMATION_INSERT_LIST, MINE_PAGE_BOTTOM, ORDER_DETAIL, CUSTOM_BUS_LIST_BOTTOM, RTB_HOME,
    RTB_DETAIL, SEARCH, TRANSER, SERVER_ROOM_BOTTOM;

    val value: String get() = name
}
