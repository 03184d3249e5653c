/*
 * Row-scoped composable lambda that supplies the fixed confirm-selection text for a button's
 * content slot.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.switchArea

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ConfirmButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "确定选择"
    )
}
