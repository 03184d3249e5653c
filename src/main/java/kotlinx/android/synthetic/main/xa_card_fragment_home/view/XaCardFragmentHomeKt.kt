/*
 * View-receiver counterparts of the home layout's TabLayout and ViewPager accessors, each calling
 * KaceViewUtils.findViewById under the receiver on every read.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_home.view

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.google.android.material.tabs.TabLayout
import com.kanyun.kace.KaceViewUtils

val View.tabLayout: TabLayout
    get() = KaceViewUtils.findViewById(this, R.id.tabLayout, TabLayout::class.java)
val View.order_home_viewPager: ViewPager
    get() = KaceViewUtils.findViewById(this, R.id.order_home_viewPager, ViewPager::class.java)
