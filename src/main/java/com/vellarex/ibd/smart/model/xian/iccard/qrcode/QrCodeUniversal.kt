/*
 * Shows a scannable ride code inside a fragment, together with the account's status and a news
 * banner. onCreate binds three presenters, and initChildView sizes the code image and starts two
 * requests. The universalCodeInfo callback fills in the user details and either draws a default
 * code or caches a list of timed codes. setQrCode picks the code for the current time from that
 * list. When no code fits, it refetches the list, and onQrCodeSuccess redraws from the fresh list.
 * The healthCode, codeColor, qrSize and qrCodeList fields are shared state that every later redraw
 * reads.
 */
package com.vellarex.ibd.smart.model.xian.iccard.qrcode

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.bean.InformationRequest
import com.vellarex.customize.bus.http.bean.InformationResponse
import com.vellarex.customize.bus.http.bean.QrCodeInfoResponse
import com.vellarex.customize.bus.http.bean.QrCodeResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UniversalCodeInfo
import com.vellarex.customize.bus.http.presenter.card.UniversalCodeInfoPresenter
import com.vellarex.customize.bus.http.presenter.card.XiAnQrCodePresenter
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.TimeConfig
import com.vellarex.ibd.base.model.util.dateFormatDefault
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.base.model.weidget.EncodingHandler
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.vellarex.ibd.smart.model.xian.iccard.XiAnIcCardRechargeFragment
import com.vellarex.ibd.smart.model.xian.iccard.XiAnOpenCardFragment
import com.vellarex.ibd.smart.model.xian.iccard.databinding.XaCardFragmentQrcodeUniversalBinding
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.holder.ViewHolder

import java.util.Date

class QrCodeUniversal : BaseFragment(), UniversalCodeInfoPresenter.UniversalCodeInfoCallback, XiAnQrCodePresenter.QrCodeCallback, InformationPresenter.ZQInformationCallback {
    /**
     * Set in onPause and read in onResume, so the code list is refetched only when the user comes
     * back, not on the first resume.
     */
    private var isBackPage = false
    /**
     * Side length of the code bitmap in pixels. It stays 500 only until initChildView replaces it
     * with a value based on screen width.
     */
    private var qrSize = 500
    /**
     * Selects the overlay image and label in setQrCodeStatus. Until the info callback arrives it
     * defaults to "1", the green case.
     */
    private var healthCode = "1"
    private lateinit var universalCodeInfoPresenter: UniversalCodeInfoPresenter
    private lateinit var xiAnQrCodePresenter: XiAnQrCodePresenter
    private lateinit var zQInformationPresenter: InformationPresenter
    private val qrCodeList = ArrayList<QrCodeResponse>()
    /**
     * Guard against a loop. It is true only while setQrCode runs from onQrCodeSuccess, so a fresh
     * list that still has no matching code does not trigger another fetch.
     */
    private var isFromRefetch = false
    /**
     * Foreground colour passed to the code encoder. It starts black and is replaced by the
     * server's bgColor.
     */
    private var codeColor = Color.BLACK
    /**
     * This getter reads binding on every access, so it is valid only after initRootView has
     * assigned binding.
     */
    private val mViewPager: BannerViewPager<InformationResponse, NetViewHolder> get() = binding.vpInformation as BannerViewPager<InformationResponse, NetViewHolder>
    private lateinit var binding: XaCardFragmentQrcodeUniversalBinding
    /**
     * Each presenter is bound here, before any view exists. Its callbacks arrive on this
     * fragment's overrides and are unbound in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        universalCodeInfoPresenter = UniversalCodeInfoPresenter()
        universalCodeInfoPresenter.bindView(this)
        xiAnQrCodePresenter = XiAnQrCodePresenter()
        xiAnQrCodePresenter.bindView(this)
        zQInformationPresenter = InformationPresenter()
        zQInformationPresenter.bindView(this)
    }

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding=XaCardFragmentQrcodeUniversalBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initChildView() {
        var leftMargin: Float
        var qrMargin: Float
        var topMargin: Float
        var bottomMargin: Float

        // Smaller screens get a smaller code and tighter margins
        val dm: DisplayMetrics = resources.displayMetrics
        if (dm.widthPixels <= 720) {
            leftMargin = 84f
            qrMargin = 0f
            topMargin = -20f
            bottomMargin = 0f
        } else {
            leftMargin = 108f
            qrMargin = 20f
            topMargin = -12f
            bottomMargin = 12f
        }
        // The code fills the width minus the left margin. For example, if dp2px returns 324 on a
        // 1080 px wide screen, qrSize is 1080 − 324 = 756.
        qrSize = dm.widthPixels - dp2px(context!!,leftMargin).toInt()
        var ivQrCodeLl =
            binding.ivQrCode
                .layoutParams as ConstraintLayout.LayoutParams
        ivQrCodeLl.width = qrSize
        ivQrCodeLl.height = qrSize
        ivQrCodeLl.setMargins(0, dp2px(context!!,qrMargin).toInt(), 0, 0)
        binding.ivQrCode.layoutParams = ivQrCodeLl

        // This second setMargins sets the final top and bottom margins of the image from topMargin
        // and bottomMargin.
        ivQrCodeLl =
            binding.ivQrCode
                .layoutParams as ConstraintLayout.LayoutParams
        ivQrCodeLl.setMargins(
            0,
            dp2px(context!!,topMargin).toInt(),
            0,
            dp2px(context!!,bottomMargin).toInt()
        )
        binding.ivQrCode.layoutParams = ivQrCodeLl
        // The caller must put a "qrCode" string in the arguments. If it is missing, !! throws a
        // NullPointerException.
        val qrCode = arguments?.getString("qrCode")!!
        // Both requests start here and their callbacks can return in either order. The banner
        // result does not depend on the code info.
        universalCodeInfoPresenter.get(qrCode)
        zQInformationPresenter.getZQInformation(InformationRequest("17", "1"))
    }

    override fun onResume() {
        super.onResume()
        // After coming back from another page, such as the open card or recharge screen, a fresh
        // code list is fetched and handled by onQrCodeSuccess.
        if (isBackPage) {
            xiAnQrCodePresenter.getQrCode()
            isBackPage = false
        }
    }

    override fun onPause() {
        super.onPause()
        isBackPage = true
    }

    /**
     * A non-zero code shows the error frame with the server message and leaves the code area
     * unchanged.
     */
    override fun universalCodeInfo(data: ResultBean<UniversalCodeInfo>) {
        if (data.code == 0) {
            binding.fl.visibility = View.GONE
            binding.progress.visibility = View.GONE
            binding.tvBusInfo.text = data.data.qrName
            binding.tvTime.text = dateFormatDefault.format(Date(TimeConfig.getTimeFromServer()))
            binding.tvUserName.text = data.data.userName + "  " + data.data.idCard
            // Color.parseColor throws IllegalArgumentException if bgColor is not a valid hex
            // colour, because only "#" is added in front.
            codeColor = Color.parseColor("#" + data.data.bgColor)
            binding.clRoot.setBackgroundColor(Color.parseColor("#F8F8F8"))
            binding.tvColor.setTextColor(codeColor)
            binding.tvColor.visibility = View.VISIBLE
            healthCode = data.data.healthCode
            // A consumer code of "0" means timed codes are available. Any other value falls back
            // to the single default code, and the refresh hint is hidden because there is nothing
            // to refresh.
            if (data.data.consumerData.code == "0") {
                qrCodeList.clear()
                qrCodeList.addAll(data.data.consumerData.data.qrCodeList)
                setQrCode()
            } else {
                setQrCodeStatus(healthCode, data.data.defaultQrcode)
                binding.tvRefresh.visibility = View.GONE
            }
            // The same consumer code drives the status row, for example "-2" for low balance or
            // "-3" for a frozen card.
            setStatus(data.data.consumerData.code)
        } else {
            binding.fl.visibility = View.VISIBLE
            binding.progress.visibility = View.GONE
            binding.tv.text=data.message
        }
    }

    /**
     * Draws the given content as a qrSize square bitmap in codeColor, with an overlay image chosen
     * by healthCode. The label reads green, yellow or red. A value outside "1" to "4" leaves both
     * the image and the label as they were.
     */
    private fun setQrCodeStatus(healthCode: String, qrcode: String) {
        binding.apply {

            when (healthCode) {
                "1" -> {
                    ivQrCode.setImageBitmap(
                        EncodingHandler.createQRCode(qrcode,qrSize,qrSize,
                            BitmapFactory.decodeResource(resources,R.mipmap.xa_qrcode_green),codeColor
                    ))
                    tvColor.text="绿码"
                }
                "2" -> {
                     ivQrCode.setImageBitmap(
                         EncodingHandler.createQRCode(qrcode,qrSize,qrSize,
                             BitmapFactory.decodeResource(resources,R.mipmap.xa_qrcode_yellow),codeColor
                     ))
                     tvColor.text="黄码"
                }
                "3" -> {
                     ivQrCode.setImageBitmap(
                         EncodingHandler.createQRCode(qrcode,qrSize,qrSize,
                             BitmapFactory.decodeResource(resources,R.mipmap.xa_qrcode_red2),codeColor
                     ))
                     tvColor.text="红码"
                }
                "4" -> {
                     ivQrCode.setImageBitmap(
                         EncodingHandler.createQRCode(qrcode,qrSize,qrSize,
                             BitmapFactory.decodeResource(resources,R.mipmap.xa_qrcode_red1),codeColor
                     ))
                     tvColor.text="红码"
                }
            }


        }
    }

    /**
     * Every call makes the status row visible first. Only the else branch hides it again, together
     * with the button, for unknown status strings.
     */
    private fun setStatus(status: String) {
        binding.apply {
            cl3.visibility = View.VISIBLE
            tvInfo.visibility = View.VISIBLE
            when (status) {
                "0" -> {
                    tvInfo.text="您已绑定乘车码，可直接刷码乘车"
                    btnOpenCard.visibility=View.INVISIBLE
                }
                "-1" ->{
                    tvInfo.text="您还未开通乘车码，无法刷码乘车"
                    btnOpenCard.visibility=View.VISIBLE
                    btnOpenCard.text="立即开通"
                    // Click listeners are replaced on each call, so the button always acts on the
                    // most recent status.
                    btnOpenCard.setOnClickListener{
                        var bundle=Bundle()
                        bundle.putInt("type",1)
                        val context = context!!
                        // The guard is checked after the bundle is built but before navigation, so
                        // a quick second tap opens nothing.
                        if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                        openFragment(
                            context,
                            XiAnOpenCardFragment::class.java.name,
                            "开通一码通",  bundle
                        )
                    }
                }
                "-2" ->{
                    tvInfo.text="卡内余额不足，请充值后使用"
                    btnOpenCard.visibility=View.VISIBLE
                    btnOpenCard.text="充值"
                    btnOpenCard.setOnClickListener{
                        val context = context!!
                        val bundle = Bundle()
                        if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                        openFragment(
                            context,XiAnIcCardRechargeFragment::class.java.name,"充值",bundle
                        )
                    }
                }
                "-3" ->{
                    tvInfo.text="卡已冻结，无法使用"
                    btnOpenCard.visibility=View.INVISIBLE
                }
                else ->{
                    cl3.visibility = View.GONE
                    tvInfo.visibility = View.GONE
                    btnOpenCard.visibility = View.GONE
                }
            }

        }

    }

    /**
     * Failed refetches are ignored here, so the previous code stays on screen.
     */
    override fun onQrCodeSuccess(data: ResultBean<QrCodeInfoResponse>) {
        if (data.code == 0) {
            qrCodeList.clear()
            qrCodeList.addAll(data.data.qrCodeList)
            // The presenter's position in the list is reset so that selection starts again on the
            // new list.
            universalCodeInfoPresenter.resetQrIndex()
            isFromRefetch = true
            setQrCode()
            isFromRefetch = false
            // data.code is 0 at this point, so this always shows the bound state.
            setStatus(data.code.toString())
        }
    }

    /**
     * Each call also makes the refresh hint visible, which overrides the GONE set in the default
     * code branch.
     */
    private fun setQrCode() {
        binding.tvRefresh.visibility = View.VISIBLE
        binding.tvRefresh.text =
            Html.fromHtml("乘车码每分钟自动 <font color='#4DB0D0'>刷新</font>")
        binding.tvRefresh.text = "正在刷新"


        // A null result means no stored code fits the current time. The list is refetched unless it
        // has just come from a refetch, and onQrCodeSuccess calls back into setQrCode.
        val qrCodeModel = universalCodeInfoPresenter.getQrCodeFromTime(qrCodeList)
        if (qrCodeModel == null) {
            if (!isFromRefetch) {
                xiAnQrCodePresenter.getQrCode()
            }
        } else {
            // Taps are disabled while "已刷新" (refreshed) is shown, so repeated taps cannot stack
            // more refreshes.
            binding.tvRefresh.setOnClickListener(null)
            setQrCodeStatus(healthCode,  qrCodeModel.qrcodeData)
            setStatus("0")
            binding.tvRefresh.text = "已刷新"
            // After 6000 ms the hint text comes back and tapping it calls setQrCode again, which
            // picks the code for the new time.
            binding.tvRefresh.postDelayed({
                if (binding.tvRefresh != null) {
                    binding.tvRefresh.text = Html.fromHtml("乘车码每分钟自动 <font color='#4DB0D0'>刷新</font>")
                }
                if (binding.tvRefresh != null) {
                    binding.tvRefresh.setOnClickListener{ setQrCode() }
                }
            }, 6000)
        }
    }

    /**
     * The banner appears only on success, and each success builds it again from the returned list.
     */
    override fun zQInformation(data: ResultBean<ArrayList<InformationResponse>>, channelCode: String) {
        if (data.code == 0) {
            binding.vpInformation.visibility = View.VISIBLE
            createViewPager(data)
        } else {
            binding.vpInformation.visibility = View.GONE
        }
    }

    /**
     * Only failures of the code info request show the error frame. Failed refetches or banner
     * requests change nothing on screen.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        if (presenter is UniversalCodeInfoPresenter) {
            binding.fl.visibility = View.VISIBLE
            binding.progress.visibility = View.GONE
        }
    }

    /**
     * The spinner is tied to the code info request alone. onRequestFinish does not hide it, and
     * the info callback and onFail do.
     */
    override fun onRequestBegin(presenter: Any?) {
        if (presenter is UniversalCodeInfoPresenter) {
            binding.fl.visibility = View.GONE
            binding.progress.visibility = View.VISIBLE
        }
    }
    override fun onRequestFinish(presenter: Any?) {
        Log.i("","")
    }
    /**
     * Unbinding stops presenter callbacks from reaching a destroyed fragment and its binding.
     */
    override fun onDestroy() {
        super.onDestroy()
        universalCodeInfoPresenter.unBindView()
        xiAnQrCodePresenter.unBindView()
        zQInformationPresenter.unBindView()
    }

    /**
     * The banner loops and switches pages every 5000 ms with a 1000 ms scroll. Each page is drawn
     * by NetViewHolder.
     */
    private fun createViewPager(data: ResultBean<ArrayList<InformationResponse>>) {
        mViewPager.setCanLoop(true)
            .setIndicatorSlideMode(2)
            .setIndicatorMargin(0, 0, 60, 20)
            .setIndicatorGravity(4)
            .setIndicatorSliderColor(resources.getColor(R.color.grey_a),resources.getColor(R.color.colorPrimary) )
            .setHolderCreator{
                NetViewHolder()
            }
            .setPageStyle(8)
            .setRoundCorner(24)
            .setInterval(5000).setScrollDuration(1000)
            .setOnPageClickListener{
                // The click index it picks the url and title from the same data.data list that
                // create received, so page and target stay matched.
                var bundle=Bundle()
                bundle.putString("url",data.data[it].url)
                bundle.putInt("arg1",2)
                val context = context!!
                val title = data.data[it].title
                if (BtnClickUtils.isFastDoubleClick()) return@setOnPageClickListener
                openFragment(
                    context,
                    WebViewFragment::class.java.name,
                    title, bundle
                )
            }
            .create(data.data)
    }

    /**
     * Static nested holder with no fragment state. It inflates one banner page and loads its
     * image.
     */
    class NetViewHolder : ViewHolder<InformationResponse> {
        override fun getLayoutId(): Int {
                return R.layout.user_item_viewpager_zq_information
        }

        /**
         * Null views or items are skipped. Otherwise Glide loads the rectangleImage path, expanded
         * by getFullPath, into banner_image.
         */
        override fun onBind(itemView: View?, data: InformationResponse?, position: Int, size: Int) {
            if (itemView != null && data != null) {
                val imageView = itemView.findViewById<ImageView>(R.id.banner_image)
                Glide.with(itemView.context).load(getFullPath(data.rectangleImage)).into(imageView)
            }
        }
    }


}
