/*
 * BaseFragment drives the hooks: initRootView creates the WebView, initChildView configures and
 * loads it, and onKeyDown lets the page's history take back presses.
 */
package com.vellarex.ibd.base.model.webview

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.getFullPath

/** Shows the web page of the argument "url" (relative paths are on the backend); back goes back in the page first. */
class WebViewFragment : BaseFragment() {
    private lateinit var webView: WebView

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).also { webView = it }

    override fun initChildView() {
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.webViewClient = WebViewClient()
        val url = getFullPath(arguments?.getString("url"))
        // Nothing loads when the resolved url is empty, leaving a blank page.
        if (url.isNotEmpty()) webView.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false leaves the back press to the caller; true means the page consumed it.
        if (keyCode != KeyEvent.KEYCODE_BACK || !webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    override fun onDestroyView() {
        // The WebView is destroyed before the view hierarchy is torn down and must not be used
        // afterwards.
        webView.destroy()
        super.onDestroyView()
    }
}
