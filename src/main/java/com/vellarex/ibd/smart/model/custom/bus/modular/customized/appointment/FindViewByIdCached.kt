package com.vellarex.ibd.smart.model.custom.bus.modular.customized.appointment

import android.view.View
import com.kanyun.kace.AndroidExtensionsBase

/** Kace's one-argument cached lookup, as its compiler plugin would provide it to this package. */
internal inline fun <reified T : View> AndroidExtensionsBase.findViewByIdCached(id: Int): T = findViewByIdCached(this, id, T::class.java)
