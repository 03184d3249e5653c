package com.vellarex.ibd.base.model.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vellarex.ibd.base.model.cache.ActiveCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.easy.EasyMainActivity

/** Opens the page [name] (a BaseFragment class) in EasyMainActivity, or the login page while [name] needs a user; [bundle] becomes its arguments. */
@JvmOverloads
fun openFragment(context: Context?, name: String, title: String = "", bundle: Bundle = Bundle(), showTitle: Boolean = true) {
    if (context == null) return
    if (ActiveCache.needLogin(name)) return UserLoginCache.openLogin(context)
    val intent = Intent(context, EasyMainActivity::class.java)
    intent.putExtras(bundle)
    intent.putExtra("className", name)
    intent.putExtra("title", title)
    if (!bundle.containsKey("showTitle")) intent.putExtra("showTitle", showTitle)
    if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
