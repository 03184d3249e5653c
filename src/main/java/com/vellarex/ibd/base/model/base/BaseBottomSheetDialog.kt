/*
 * Base bottom-sheet dialog fragment whose subclasses supply the layout, theme and sheet height.
 * onCreateView inflates the layout; onStart then sizes the sheet container, uses the height as
 * peek height, opens the sheet fully expanded and keeps the resulting behavior in a public field.
 * On API 27 and above the window background is layered to paint the navigation bar area white.
 */
package com.vellarex.ibd.base.model.base

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.vellarex.ibd.base.model.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsBase
import com.kanyun.kace.AndroidExtensionsImpl

abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() ,AndroidExtensions {
    abstract fun getViewlayoutId() : Int
    abstract fun getStyleTheme() : Int
    /**
     * Sheet height in pixels; 0 leaves the default height and peek height untouched.
     */
    abstract fun getViewHight() : Int

    private var bottomSheet: FrameLayout? = null
    /**
     * Set in onStart once the sheet container is found; null before that.
     */
    var behavior: BottomSheetBehavior<FrameLayout>? = null

    override fun onStart() {
        super.onStart()
        val dialog = dialog as BottomSheetDialog?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setWhiteNavigationBar(dialog!!)
        }
        // design_bottom_sheet is the Material container holding the inflated content; its
        // CoordinatorLayout params carry the height.
        val layout = (if (dialog == null) null else dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)) as FrameLayout?
        if (layout != null) {
            val layoutParams = layout.layoutParams
            val bottomSheetBehavior = layoutParams as CoordinatorLayout.LayoutParams
            if (getHeight() != 0) {
                bottomSheetBehavior.height = getHeight()
            }
            layout.layoutParams = bottomSheetBehavior
            behavior = BottomSheetBehavior.from<View>(layout) as BottomSheetBehavior<FrameLayout>
            if (getHeight() != 0) {
                behavior?.peekHeight = getHeight()
            }
            // Expanding at start shows the whole sheet instead of stopping at the peek height.
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun getTheme(): Int {
        return getStyleTheme()
    }

    protected fun getHeight(): Int {
        return getViewHight()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getViewlayoutId(), container, false)
    }


    /**
     * 将导航栏区域的窗口背景设为白色
     * [Dialog]
     */
    private fun setWhiteNavigationBar(dialog: Dialog) {
        val window = dialog.window
        if (window != null) {
            val metrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getMetrics(metrics)
            val dimDrawable = GradientDrawable()
            val navigationBarDrawable = GradientDrawable()
            navigationBarDrawable.shape = GradientDrawable.RECTANGLE
            // -0x1 is 0xFFFFFFFF, opaque white.
            navigationBarDrawable.setColor(-0x1)
            val layers = arrayOf<Drawable>(dimDrawable, navigationBarDrawable)
            val windowBackground = LayerDrawable(layers)
            // Insetting the white layer by the full display height starts it below the area the
            // metrics report, so it covers only the navigation bar region while the empty first
            // layer covers the rest.
            windowBackground.setLayerInsetTop(1, metrics.heightPixels)
            window.setBackgroundDrawable(windowBackground)
        }
    }

    protected fun onAddChildFragment(containerResId:Int,fragment:Fragment?){

        val beginTransaction = childFragmentManager.beginTransaction()
        beginTransaction.replace(containerResId,fragment!!)
        // Allowing state loss lets the swap run even after state has been saved, at the cost of it
        // possibly not being restored.
        beginTransaction.commitAllowingStateLoss()
    }




    private val androidExtensionsImpl = AndroidExtensionsImpl()

    /**
     * Final so subclasses keep using the cache held by androidExtensionsImpl.
     */
    final override fun <T : View?> findViewByIdCached(owner: AndroidExtensionsBase, id: Int, type: Class<T>): T? {
        return androidExtensionsImpl.findViewByIdCached(owner, id, type)
    }



}
