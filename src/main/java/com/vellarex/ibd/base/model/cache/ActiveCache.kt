package com.vellarex.ibd.base.model.cache

import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.easy.ErrorInfoFragment

/** The router's key-to-page table and the pages that need a logged-in user. */
object ActiveCache {
    private val routes = mapOf(
        "AccountInfo" to "com.vellarex.user.account.AccountInfoFragment",
    )
    private val loginPages = setOf(
        "com.vellarex.ibd.smart.model.xian.iccard.face.FaceLivenessExpActivity",
    )

    fun needLogin(className: String): Boolean = className in loginPages && !UserLoginCache.isLogin()

    /** The page class for a router key; a key with no page here opens the error page. */
    fun getRouterPath(key: String?): String = routes[key] ?: ErrorInfoFragment::class.java.name

    fun getRouterFragment(key: String?): BaseFragment =
        Class.forName(getRouterPath(key)).getDeclaredConstructor().newInstance() as BaseFragment
}
