/*
 * Resolves a TabLayout and a ViewPager from a home layout for Activity and Fragment receivers.
 * Each goes through a private inline getter on AndroidExtensionsBase that calls findViewByIdCached
 * with the view's R.id and class.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_home

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.google.android.material.tabs.TabLayout
import com.kanyun.kace.AndroidExtensionsBase

private inline val AndroidExtensionsBase.tabLayout: TabLayout
    get() = findViewByIdCached(this, R.id.tabLayout, TabLayout::class.java)
/**
 * Requires the Activity to implement AndroidExtensionsBase; otherwise the as-cast fails with
 * ClassCastException when the property is read.
 */
val Activity.tabLayout: TabLayout
    get() = (this as AndroidExtensionsBase).tabLayout
val Fragment.tabLayout: TabLayout
    get() = (this as AndroidExtensionsBase).tabLayout
private inline val AndroidExtensionsBase.order_home_viewPager: ViewPager
    get() = findViewByIdCached(this, R.id.order_home_viewPager, ViewPager::class.java)
val Activity.order_home_viewPager: ViewPager
    get() = (this as AndroidExtensionsBase).order_home_viewPager
val Fragment.order_home_viewPager: ViewPager
    get() = (this as AndroidExtensionsBase).order_home_viewPager
