/*
 * A request body with one field: the dictionary type wanted.
 */
package com.vellarex.customize.bus.http.bean

data class DataDictionaryRequest(val dictionaryType: String)
