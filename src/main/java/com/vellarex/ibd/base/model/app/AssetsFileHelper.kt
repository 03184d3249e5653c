package com.vellarex.ibd.base.model.app

import java.io.File

/** Where AMap's custom map style files are read from; with none there, maps keep AMap's standard style. */
object AssetsFileHelper {
    val STYLE_FILE_PATH: String get() = File(BaseModelApplication.getContext().filesDir, "map_style/style.data").path
    val EXTRA_FILE_PATH: String get() = File(BaseModelApplication.getContext().filesDir, "map_style/style_extra.data").path
}
