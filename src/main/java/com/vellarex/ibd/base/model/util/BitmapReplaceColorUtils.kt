package com.vellarex.ibd.base.model.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object BitmapReplaceColorUtils {
    fun getDrawableFromResId(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    /** The drawable with every opaque pixel in the colour [colorId], keeping its alpha. */
    fun replaceBitmapColorIds(context: Context, resId: Int, colorId: Int): Drawable? =
        getDrawableFromResId(context, resId)?.mutate()?.apply { setTint(ContextCompat.getColor(context, colorId)) }
}
