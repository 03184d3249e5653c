/*
 * Extension forms of openFragment for a Context or a Fragment, naming the page by class name or by
 * reified type. They pass no showTitle, so it stays true unless the bundle holds one; a detached
 * fragment's null context opens nothing.
 */
package com.vellarex.ibd.base.model.util

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

fun Context.openFragment(name: String, title: String = "", bundle: Bundle = Bundle()) =
    openFragment(this, name, title, bundle)

inline fun <reified T : Fragment> Context.openFragment(title: String = "", bundle: Bundle = Bundle()) =
    openFragment(this, T::class.java.name, title, bundle)

fun Fragment.openFragment(name: String, title: String = "", bundle: Bundle = Bundle()) =
    openFragment(context, name, title, bundle)

inline fun <reified T : Fragment> Fragment.openFragment(title: String = "", bundle: Bundle = Bundle()) =
    openFragment(context, T::class.java.name, title, bundle)
