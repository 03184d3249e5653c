/*
 * Shared Compose pieces: a switch over RequestState, a prompt dialog, a web-page dialog with agree
 * and disagree buttons, and a dialer helper. None of them keep state. The caller owns the show
 * flag and the request state, and a dialog closes only when its caller stops showing it.
 * dialPhoneNumber uses ACTION_DIAL, which opens the dialer with the number filled in without
 * placing the call. It adds FLAG_ACTIVITY_NEW_TASK so a non-activity context can start it.
 */
package com.vellarex.ibd.model.common.data.container

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.vellarex.ibd.base.model.base.RequestState

/** [content] once [requestState] succeeded; a spinner while it loads; its error with a retry ([onClick]) when it failed. */
@Composable
fun <T> UiStateContent(requestState: RequestState<T>, onClick: () -> Unit, content: @Composable () -> Unit) {
    when (requestState) {
        is RequestState.Success -> content()
        is RequestState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        is RequestState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // An empty error message falls back to "加载失败", and tapping the button calls onClick as
            // the retry.
            OutlinedButton(onClick = onClick) { Text(requestState.message.ifEmpty { "加载失败" }) }
        }
    }
}

/** A two-button prompt shown while [show]; confirming passes [data] on. [showImage] is kept for callers (no art here). */
@Composable
fun PromptDialog(
    show: Boolean, data: String?, onDismiss: () -> Unit, onConfirm: (String?) -> Unit, title: String, message: String,
    confirmText: String, cancelText: String, showTwoButton: Boolean = false, showImage: Boolean = false
) {
    // The dialog has no state of its own: onDismiss and onConfirm must set show to false for it to
    // close.
    if (!show) return
    // With showTwoButton false there is no dismiss button, only confirm. Confirm passes data to
    // onConfirm but does not close the dialog itself.
    AlertDialog(
        onDismissRequest = onDismiss, title = { Text(title) }, text = { Text(message) },
        confirmButton = { TextButton(onClick = { onConfirm(data) }) { Text(confirmText) } },
        dismissButton = if (showTwoButton) ({ TextButton(onClick = onDismiss) { Text(cancelText) } }) else null
    )
}

/** The page at [url] with agree / disagree. */
@Composable
fun WebViewDialog(url: String, title: String, onDismiss: () -> Unit, onConfirm: () -> Unit) = AlertDialog(
    onDismissRequest = onDismiss, title = { Text(title) },
    text = {
        Column(Modifier.fillMaxWidth().height(360.dp)) {
            // The factory runs once per AndroidView, so url is loaded once, and a later url is not
            // loaded. The WebViewClient keeps link navigation inside this WebView.
            AndroidView(factory = { WebView(it).apply { webViewClient = WebViewClient(); loadUrl(url) } }, modifier = Modifier.fillMaxSize())
        }
    },
    confirmButton = { TextButton(onClick = onConfirm) { Text("同意") } },
    dismissButton = { TextButton(onClick = onDismiss) { Text("不同意") } }
)

/** Opens the dialer with [phone]. */
fun dialPhoneNumber(context: Context, phone: String) =
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
