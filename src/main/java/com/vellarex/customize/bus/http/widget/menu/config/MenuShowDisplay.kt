package com.vellarex.customize.bus.http.widget.menu.config

/** How a menu shows: a grid of [columns] (0 = a list of rows) with at most [max] items. */
enum class MenuShowDisplay(val columns: Int, val max: Int) {
    DYNAMIC_GRID_MAX_10(5, 10), DYNAMIC_GRID_MAX_5(5, 5), EXPAND_GRID_3(3, Int.MAX_VALUE), EXPAND_LIST(0, Int.MAX_VALUE)
}
