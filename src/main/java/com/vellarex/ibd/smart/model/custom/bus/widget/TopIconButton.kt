package com.vellarex.ibd.smart.model.custom.bus.widget

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.vellarex.customize.bus.http.bean.InformationMenuResponse
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.smart.model.custom.bus.R

/** A server menu entry as a round button on a map page. */
class TopIconButton(context: Context) : AppCompatTextView(context) {
    init {
        gravity = Gravity.CENTER
        setPadding(24, 16, 24, 16)
        setBackgroundResource(R.drawable.custom_dynamic_top_button)
    }

    /** Opens the entry's page; a native page also gets the line as lineUuid. */
    fun setData(menu: InformationMenuResponse, lineUuid: String) = setData(menu) {
        val url = if (menu.url.startsWith("/native") && lineUuid.isNotEmpty()) "${menu.url}&lineUuid=$lineUuid" else menu.url
        RouterForwardUtils.openWebOrNativeAction(context, url, menu.name)
    }

    fun setData(menu: InformationMenuResponse, click: () -> Unit) {
        text = menu.name
        setOnClickListener { click() }
    }
}
