/*
 * Gives Activity and Fragment receivers typed properties for eight views of the main layout, each
 * keyed by its R.id. Each public property casts its receiver to AndroidExtensionsBase and reads a
 * matching private inline property. That private property passes the receiver, the id and the
 * expected class to findViewByIdCached. The receiver must therefore implement
 * AndroidExtensionsBase, or the cast throws ClassCastException before any lookup is made. No
 * getter has a backing field, so every read repeats the call.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.vellarex.ibd.base.model.weidget.NoScrollerViewPager
import com.vellarex.xian.intelligence.travel.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.kanyun.kace.AndroidExtensionsBase

/**
 * Because these are private and inline, each public getter below expands into a direct
 * findViewByIdCached call with this id and class. The class argument fixes the returned type as
 * ImageView.
 */
private inline val AndroidExtensionsBase.bgImageView: ImageView
    get() = findViewByIdCached(this,
    R.id.bgImageView, ImageView::class.java)

private inline val AndroidExtensionsBase.mainViewPager: NoScrollerViewPager
    get() = findViewByIdCached(this,
    R.id.mainViewPager, NoScrollerViewPager::class.java)

private inline val AndroidExtensionsBase.view: View
    get() = findViewByIdCached(this,
    R.id.view, View::class.java)

private inline val AndroidExtensionsBase.cl: ConstraintLayout
    get() = findViewByIdCached(this,
    R.id.cl, ConstraintLayout::class.java)

private inline val AndroidExtensionsBase.nav_view: BottomNavigationView
    get() = findViewByIdCached(this,
    R.id.nav_view, BottomNavigationView::class.java)

private inline val AndroidExtensionsBase.fab_bg: View
    get() = findViewByIdCached(this,
    R.id.fab_bg, View::class.java)

private inline val AndroidExtensionsBase.fab: ImageView
    get() = findViewByIdCached(this,
    R.id.fab, ImageView::class.java)

private inline val AndroidExtensionsBase.ib_home_cover: ImageButton
    get() = findViewByIdCached(this,
    R.id.ib_home_cover, ImageButton::class.java)

/**
 * The compiler does not check this cast. An Activity that does not implement AndroidExtensionsBase
 * fails here with ClassCastException.
 */
public val Activity.bgImageView: ImageView
    get() = (this as AndroidExtensionsBase).bgImageView

public val Activity.mainViewPager: NoScrollerViewPager
    get() = (this as AndroidExtensionsBase).mainViewPager

public val Activity.view: View
    get() = (this as AndroidExtensionsBase).view

public val Activity.cl: ConstraintLayout
    get() = (this as AndroidExtensionsBase).cl

public val Activity.nav_view: BottomNavigationView
    get() = (this as AndroidExtensionsBase).nav_view

public val Activity.fab_bg: View
    get() = (this as AndroidExtensionsBase).fab_bg

public val Activity.fab: ImageView
    get() = (this as AndroidExtensionsBase).fab

public val Activity.ib_home_cover: ImageButton
    get() = (this as AndroidExtensionsBase).ib_home_cover

/**
 * The Fragment properties mirror the Activity ones. The cast requirement applies to the Fragment
 * itself, not to its host Activity.
 */
public val Fragment.bgImageView: ImageView
    get() = (this as AndroidExtensionsBase).bgImageView

public val Fragment.mainViewPager: NoScrollerViewPager
    get() = (this as AndroidExtensionsBase).mainViewPager

public val Fragment.view: View
    get() = (this as AndroidExtensionsBase).view

public val Fragment.cl: ConstraintLayout
    get() = (this as AndroidExtensionsBase).cl

public val Fragment.nav_view: BottomNavigationView
    get() = (this as AndroidExtensionsBase).nav_view

public val Fragment.fab_bg: View
    get() = (this as AndroidExtensionsBase).fab_bg

public val Fragment.fab: ImageView
    get() = (this as AndroidExtensionsBase).fab

/**
 * This is the last of the Fragment properties, and like the others it resolves through the shared
 * private getter with the same name.
 */
public val Fragment.ib_home_cover: ImageButton
    get() = (this as AndroidExtensionsBase).ib_home_cover
