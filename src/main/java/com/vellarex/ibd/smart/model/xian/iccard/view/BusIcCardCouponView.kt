/*
 * Shows one bus IC card coupon as a card that fills the parent's width and is 156 dp tall.
 * setCouponInfo fills three text fields from a BusIcCouponResponse, then loads the coupon's cover
 * image with Glide as a bitmap. The bitmap becomes the background of the card's constraint layout
 * instead of going into an ImageView. If the load fails, a fixed card drawable is used as the
 * background instead.
 */
package com.vellarex.ibd.smart.model.xian.iccard.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.vellarex.customize.bus.http.bean.BusIcCouponResponse
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.smart.model.xian.iccard.R

class BusIcCardCouponView : FrameLayout {

    /**
     * Only this one-argument constructor exists, so the view is built in code and not inflated
     * from XML attributes.
     */
    constructor(context: Context) : super(context) {
        // The layout is inflated with a null parent, so its root's own size is dropped; the size
        // given here applies instead, converting 156 dp to pixels with dp2px.
        addView(
            LayoutInflater.from(context).inflate(R.layout.xa_card_view_bus_card_coupon, null),
            LayoutParams.MATCH_PARENT,
            dp2px(context, 156f).toInt()
        )
    }

    /**
     * Call only after construction, since the lookups by id need the children inflated in the
     * constructor.
     */
    fun setCouponInfo(busIcCoupon: BusIcCouponResponse) {
        findViewById<TextView>(R.id.tv_coupon_card_money).text = busIcCoupon.couponValue
        findViewById<TextView>(R.id.tv_coupon_card_name).text = busIcCoupon.couponName
        findViewById<TextView>(R.id.tv_coupon_card_no).text = busIcCoupon.cardNo

        var request = RequestOptions()
            .placeholder(R.drawable.xa_card_card_bg)
        // coverImageUrl goes through getFullPath before loading, and a custom target over the
        // constraint layout is needed because the result is set as a background.
        Glide.with(context).asBitmap().apply(request).load(getFullPath(busIcCoupon.coverImageUrl)).into(object : CustomViewTarget<ConstraintLayout, Bitmap?>(findViewById(R.id.constraintLayout_coupon)) {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                view.setBackgroundResource(R.drawable.xa_card_card_bg)
            }

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap?>?
            ) {
                // Wrapping the bitmap with this view's resources gives the drawable the display's
                // density.
                view.setBackground(
                    BitmapDrawable(
                        resources,
                        resource
                    )
                )
            }

            // Left empty, so when the request is cleared the last background stays on the view.
            override fun onResourceCleared(placeholder: Drawable?) {}
        })
    }

}
