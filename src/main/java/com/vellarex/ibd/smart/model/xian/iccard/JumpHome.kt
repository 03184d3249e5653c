package com.vellarex.ibd.smart.model.xian.iccard

import android.content.Context
import android.os.Bundle
import com.vellarex.ibd.base.model.util.openFragment

/** Opens the card page [className] titled [title]; [bundle] becomes its arguments. */
fun jump2HomeFragment(context: Context, className: String, title: String, bundle: Bundle? = null) =
    openFragment(context, className, title, bundle ?: Bundle())
