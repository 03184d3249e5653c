package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.view.View
import com.vellarex.ibd.base.model.base.BaseFragment

/** The view with this id in the page's view, looked up once (Kace's cache). */
internal inline fun <reified T : View> BaseFragment.findViewByIdCached(id: Int): T = findViewByIdCached(this, id, T::class.java)
