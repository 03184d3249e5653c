/*
 * Gives any View typed accessors for the about screen's widgets. Each getter resolves an id from
 * com.vellarex.user.R and calls KaceViewUtils.findViewById with the view class it expects. Nothing
 * is stored between calls, so every read repeats the lookup from the receiver View.
 */
package kotlinx.android.synthetic.main.fragment_about.view

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.vellarex.ibd.base.model.weidget.IconButton
import com.vellarex.user.R
import com.kanyun.kace.KaceViewUtils

public val View.about_fg_test_btn: TextView
    get() = KaceViewUtils.findViewById(this, R.id.about_fg_test_btn, TextView::class.java)

/**
 * version_btn is the only RelativeLayout among these accessors. The class passed to the lookup has
 * to stay in step with the declared property type.
 */
public val View.version_btn: RelativeLayout
    get() = KaceViewUtils.findViewById(this, R.id.version_btn, RelativeLayout::class.java)

public val View.view_icon_btn_title_tv: TextView
    get() = KaceViewUtils.findViewById(this, R.id.view_icon_btn_title_tv, TextView::class.java)

public val View.view_icon_btn_right_iv: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.view_icon_btn_right_iv, ImageView::class.java)

public val View.tv_version_name: TextView
    get() = KaceViewUtils.findViewById(this, R.id.tv_version_name, TextView::class.java)

public val View.tv_new: TextView
    get() = KaceViewUtils.findViewById(this, R.id.tv_new, TextView::class.java)

/**
 * IconButton comes from the base model package rather than the Android widget set. Its class
 * argument and its declared type must match, as for the TextView and ImageView accessors.
 */
public val View.user_book_btn: IconButton
    get() = KaceViewUtils.findViewById(this, R.id.user_book_btn, IconButton::class.java)

public val View.user_private_btn: IconButton
    get() = KaceViewUtils.findViewById(this, R.id.user_private_btn, IconButton::class.java)

public val View.tv_company_name: TextView
    get() = KaceViewUtils.findViewById(this, R.id.tv_company_name, TextView::class.java)

public val View.test_info: TextView
    get() = KaceViewUtils.findViewById(this, R.id.test_info, TextView::class.java)
