/*
 * Both kinds of address end up in startFragmentRouter, which resolves a key through ActiveCache.
 * It then opens either the page or, when that page needs login, the login page instead, and does
 * not open the page afterwards. openWebOrNativeAction feeds it, and openWebPageAction wraps other
 * addresses in a WebViewFragment.
 */
package com.vellarex.ibd.base.model.router

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.vellarex.ibd.base.model.cache.ActiveCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.WebViewFragment

/**
 * Opens router actions: "/native?pagePath=<key>&k=v" opens the page of that key (ActiveCache's table)
 * with the query parameters as string arguments; any other address opens as a web page.
 */
object RouterForwardUtils {
    fun startFragmentRouter(context: Context, action: String, title: String = "", bundle: Bundle = Bundle()) {
        val path = ActiveCache.getRouterPath(action)
        // The route's own arguments are added last, so they replace the caller's values under the
        // same keys.
        bundle.putAll(ActiveCache.getRouterArgs(action))
        if (ActiveCache.needLogin(path)) UserLoginCache.openLogin(context)
        else openFragment(context, path, title, bundle)
    }

    fun startFragmentRouter(context: Context, code: Int, title: String, bundle: Bundle) =
        startFragmentRouter(context, code.toString(), title, bundle)

    fun openWebOrNativeAction(context: Context, url: String?, title: String, bundle: Bundle? = null) {
        if (url.isNullOrEmpty()) return
        if (!url.startsWith("/native")) return openWebPageAction(context, url, title)
        val uri = Uri.parse(url)
        val args = bundle ?: Bundle()
        // Each parameter except pagePath becomes a string argument, written into the caller's
        // bundle itself when one is given. For "/native?pagePath=12&id=5", the key is "12" and id
        // is "5".
        uri.queryParameterNames.filter { it != "pagePath" }.forEach { args.putString(it, uri.getQueryParameter(it)) }
        // Without pagePath, the key is the empty string.
        startFragmentRouter(context, uri.getQueryParameter("pagePath").orEmpty(), title, args)
    }

    fun openWebPageAction(context: Context, url: String?, title: String) {
        val args = Bundle()
        args.putString("url", getFullPath(url))
        openFragment(context, WebViewFragment::class.java.name, title, args)
    }
}
