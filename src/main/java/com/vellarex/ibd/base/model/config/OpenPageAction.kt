package com.vellarex.ibd.base.model.config

/** How a page was opened (argument "openPageAction"): from the app, or from a web page that shows its own title. */
enum class OpenPageAction(val model: Int) {
    DEFAULT(0), H5_ACTION(1)
}
