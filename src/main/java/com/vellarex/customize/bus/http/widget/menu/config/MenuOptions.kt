package com.vellarex.customize.bus.http.widget.menu.config

/** iconSize: icon side in dp; payMode: handed to the page an item opens, as argument "payMode". */
data class MenuOptions(val iconSize: String? = null, val payMode: String? = null)
