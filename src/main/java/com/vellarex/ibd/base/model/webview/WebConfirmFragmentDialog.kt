/*
 * Build it with newInstance, which stores url and title as arguments, then set the callback before
 * showing it. onCreateDialog reads the arguments back into a WebView inside an AlertDialog, whose
 * two buttons report true or false.
 */
package com.vellarex.ibd.base.model.webview

import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.vellarex.ibd.base.model.util.getFullPath

/** An agreement page (arg url) the user accepts or declines; the answer goes to the callback. */
class WebConfirmFragmentDialog : DialogFragment() {
    fun interface Callback {
        fun onModelCallback(boolean: Boolean)
    }

    /**
     * Held only in memory, so after the fragment is recreated it is null and the answer is lost.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val web = WebView(requireContext()).apply { loadUrl(getFullPath(arguments?.getString("url"))) }
        return AlertDialog.Builder(requireContext()).setTitle(arguments?.getString("title")).setView(web)
            .setPositiveButton("同意") { _, _ -> callback?.onModelCallback(true) }
            .setNegativeButton("不同意") { _, _ -> callback?.onModelCallback(false) }.create()
    }

    companion object {
        fun newInstance(url: String?, title: String) = WebConfirmFragmentDialog().apply {
            arguments = Bundle().apply { putString("url", url); putString("title", title) }
        }
    }
}
