/*
 * Shows the ticket-agreement web page in a dialog titled 购票协议 while showWebViewDialog is true. The
 * page path is built by getFullPath from lineDetails.ticketAgreement.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import androidx.compose.runtime.Composable
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.model.common.data.container.WebViewDialog

@Composable
internal fun DynamicPassengerChoseFragment.WebViewDialogContent() {
    if (showWebViewDialog.value) {

        WebViewDialog(
            getFullPath(lineDetails.ticketAgreement),
            "购票协议",
            {
                // The first callback only clears the flag. The second clears it and then calls
                // proceedWithBooking.
                showWebViewDialog.value = false
            },
            {
                showWebViewDialog.value = false
                // Proceed with booking logic
                proceedWithBooking()
            }
        )
    }
}
