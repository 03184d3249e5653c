/*
 * Shows a bus IC card's balance, name, number and a remotely loaded background image, above a grid
 * menu added as a child fragment. Each resume fetches card info through safeRequest on the main
 * dispatcher, switching the page among loading, content, empty and error states. On success it
 * stores the response and fills the views. The UI status listener retries the request on statuses
 * 3 and 4. An EventBus subscription, registered in onCreate and dropped in onDestroy, closes the
 * page when a ClosePageEvent with code 100 arrives.
 */
package com.vellarex.ibd.smart.model.xian.iccard

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.vellarex.customize.bus.http.bean.BusCardInfoResponse
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.busCardService
import com.vellarex.customize.bus.http.widget.menu.MenuChannelFragment
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuOptions
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.UiStatusListener
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.transferMoneyUnit
import com.vellarex.ibd.smart.model.xian.iccard.event.ClosePageEvent
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

import kotlinx.android.synthetic.main.xa_card_fragment_xian_ic_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XiAnIcCardInfoFragment: BaseFragment(),UiStatusListener,AndroidExtensions by AndroidExtensionsImpl(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, paired with the unregister in onDestroy, keeps the subscription for
        // the fragment's whole lifetime, not only while it is visible.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun choseEvent(event: ClosePageEvent) {
        // Only code 100 finishes the page; events with any other code are ignored.
        if (event.code == 100) {
            finishThis()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Assigned only in the success callback, and setCardInfo reads it, so calling setCardInfo
     * before a successful request throws an uninitialized-property exception.
     */
    private lateinit var cardInfo: BusCardInfoResponse

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.xa_card_fragment_xian_ic_info, container, false)
    }

    override fun initChildView() {
        setUiStatusListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this page refetches and redraws the balance.
        requestCardInfo()
    }

    override fun initListener() {
        val fragment = MenuChannelFragment.newInstance(
            MenuChannel.CODE_BC01,
            MenuShowDisplay.DYNAMIC_GRID_MAX_10,
            false,
            MenuOptions(payMode = "30")
        )
        // The menu shows channel CODE_BC01 with payMode "30" and is hosted in the rv_menu
        // container.
        onAddChildFragment(R.id.rv_menu, fragment)
    }

    private fun requestCardInfo() {
        // Launching in lifecycleScope cancels the request when the fragment's lifecycle is
        // destroyed, so callbacks do not touch views afterwards.
        lifecycleScope.launch(context = Dispatchers.Main) {
            safeRequest(
                request = { busCardService.xiAnbusIcCardInfo() },
                onStart = { showPageLoadingStatus() },
                onSuccess = { data, _ ->
                    showPageContentStatus()
                    cardInfo = data
                    setCardInfo()
                },
                onEmpty = { showPageEmptyStatus() },
                onFail = {
                    showPageErrorStatus()
                }
            )
        }
    }

    private fun setCardInfo() {
        // Only status "1" shows the formatted balance; any other value shows the frozen label
        // instead.
        if (cardInfo.status == "1") {
            card_tv_card_money.text = "余额 ${cardInfo.balance.transferMoneyUnit()}元"
        } else {
            card_tv_card_money.text = "已冻结"
        }

        card_tv_card_name.text = cardInfo.cardName
        card_tv_card_no.text = "卡号：${cardInfo.cardNum}"

        //添加背景图片
        val options = RequestOptions().placeholder(R.drawable.xa_card_card_bg)
        // The placeholder drawable covers the layout while loading. A failed load falls back to a
        // bundled mipmap. A loaded bitmap becomes the layout background.
        Glide.with(requireContext())
            .asBitmap()
            .apply(options)
            .load(cardInfo.ticketPic.getFullPath())
            .into(object :
                CustomViewTarget<ConstraintLayout, Bitmap>(constraintLayout) {
                // Left empty, so when the request is cleared the current background stays in
                // place.
                override fun onResourceCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    constraintLayout.setBackgroundResource(R.mipmap.xa_ic_card_bg)
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    //设置背景图
                    constraintLayout.background =
                        BitmapDrawable(resources, resource)
                }
            })

    }

    override fun onUiStatusListener(uiStatus: Int) {
        when (uiStatus) {
            // Statuses 3 and 4 trigger a fresh request; all other statuses are ignored.
            3, 4 -> {
                requestCardInfo()
            }
        }
    }
}
