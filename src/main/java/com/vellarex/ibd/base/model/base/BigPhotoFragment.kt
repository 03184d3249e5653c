/*
 * Shows the image from the url argument, loaded by Glide and scaled to fit the page with its
 * proportions kept.
 */
package com.vellarex.ibd.base.model.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/** One photo (arg url) filling the page. */
class BigPhotoFragment : BaseFragment() {
    /**
     * Built in code rather than from a layout file; initChildView and initListener keep the base
     * defaults.
     */
    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(inflater.context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(this).load(arguments?.getString("url")).into(this)
        }
}
