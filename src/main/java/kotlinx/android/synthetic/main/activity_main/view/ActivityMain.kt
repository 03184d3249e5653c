/*
 * Gives any View typed properties for the same eight ids, each calling KaceViewUtils.findViewById
 * with the receiver, the id and the expected class. No cast is involved, so unlike the Activity
 * and Fragment forms, the receiver needs no particular interface. The getters hold no field, so
 * each read calls the lookup again.
 */
package kotlinx.android.synthetic.main.activity_main.view

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.vellarex.ibd.base.model.weidget.NoScrollerViewPager
import com.vellarex.xian.intelligence.travel.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.kanyun.kace.KaceViewUtils

public val View.bgImageView: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.bgImageView, ImageView::class.java)

public val View.mainViewPager: NoScrollerViewPager
    get() = KaceViewUtils.findViewById(this, R.id.mainViewPager,
    NoScrollerViewPager::class.java)

public val View.view: View
    get() = KaceViewUtils.findViewById(this, R.id.view, View::class.java)

public val View.cl: ConstraintLayout
    get() = KaceViewUtils.findViewById(this, R.id.cl, ConstraintLayout::class.java)

public val View.nav_view: BottomNavigationView
    get() = KaceViewUtils.findViewById(this, R.id.nav_view,
    BottomNavigationView::class.java)

public val View.fab_bg: View
    get() = KaceViewUtils.findViewById(this, R.id.fab_bg, View::class.java)

public val View.fab: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.fab, ImageView::class.java)

/**
 * The set ends with the same pattern: the receiver, the id and the ImageButton class go straight
 * to KaceViewUtils.
 */
public val View.ib_home_cover: ImageButton
    get() = KaceViewUtils.findViewById(this, R.id.ib_home_cover, ImageButton::class.java)
