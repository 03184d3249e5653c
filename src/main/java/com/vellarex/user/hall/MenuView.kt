package com.vellarex.user.hall

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.vellarex.customize.bus.http.bean.InformationMenuResponse
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.user.R

/** One row of the hall's menu: up to two entries. */
class MenuBean(val menus: ArrayList<InformationMenuResponse>)

/** A menu row inflated from [layout] (which holds tv_menu1 and tv_menu2); a tap opens the entry's address. */
class MenuView(context: Context, layout: Int) : LinearLayout(context) {
    init {
        inflate(context, layout, this)
    }

    fun setMenu(bean: MenuBean) {
        listOf(R.id.tv_menu1, R.id.tv_menu2).forEachIndexed { i, id ->
            val view = findViewById<TextView>(id)
            val menu = bean.menus.getOrNull(i)
            view.visibility = if (menu == null) INVISIBLE else VISIBLE
            view.text = menu?.name
            view.setOnClickListener { RouterForwardUtils.openWebOrNativeAction(context, menu?.url, menu?.name.orEmpty()) }
        }
    }
}
