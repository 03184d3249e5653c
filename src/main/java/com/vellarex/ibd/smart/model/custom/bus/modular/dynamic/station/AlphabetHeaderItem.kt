/*
 * Shows one letter group header in a lazy list by passing the stored letter to AlphabetHeader.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * 字母分组头 item 内容。
 */
internal class AlphabetHeaderItem(private val letter: String) {

    @Composable
    fun LazyItemScope.Content() {
        AlphabetHeader(letter)
    }
}
