/*
 * Builds the dialog around a WebView created in onCreateDialog that loads the policy path through
 * getFullPath; the button has no listener, so it only closes the dialog.
 */
package com.vellarex.ibd.base.model.webview

import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.vellarex.ibd.base.model.util.getFullPath

/** The privacy policy page from the backend, in a dialog. */
class UserAgreementFragmentDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val page = WebView(requireContext())
        page.loadUrl(getFullPath("/file/agreement/privacyPolicy.html"))
        return AlertDialog.Builder(requireContext()).setTitle("隐私政策").setView(page)
            .setPositiveButton("我知道了", null).create()
    }
}
