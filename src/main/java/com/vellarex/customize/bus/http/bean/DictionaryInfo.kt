package com.vellarex.customize.bus.http.bean

/** A dictionary entry: key is the label, value the code, remark the payload. */
data class DictionaryInfo(val key: String = "", val value: String = "", val remark: String = "")
