/*
 * Hosts a trip home screen that embeds a routed child screen and a banner ad, and opens the map,
 * search or QR scanner from its icons. The caller sets the creation arguments through getInstance,
 * initChildView reads them once the view exists, and initListener wires the icons. Scanning runs
 * in three steps: a camera permission request, then openScanCamera starts CaptureActivity through
 * mScanLauncher, and the scanned text is then handed to the router.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.ActiveCache
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.scanning.android.CaptureActivity
import com.vellarex.ibd.base.model.scanning.bean.ZxingConfig
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.real.search.SearchFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.station.StationFragment
import com.google.android.material.button.MaterialButton
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

class TripHomeFragment : BaseFragment(), AndroidExtensions by AndroidExtensionsImpl() {

    companion object {
        /**
         * The action is stored under "object", which is the key initChildView reads back; the
         * height fraction is stored under "arg1" and defaults to 0.9.
         */
        fun getInstance(
            fragmentAction: String,
            heightPercent: Float = 0.9f
        ): TripHomeFragment {
            val args = Bundle()
            args.putString("object", fragmentAction)
            args.putFloat("arg1", heightPercent)
            val fragment = TripHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The non-null assertion throws if the base class passes a null inflater.
     */
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater!!.inflate(R.layout.custom_fragment_trip_home, container, false)

    /**
     * Only the exact action "DtStyleTripHome" makes the scan icon visible; any other value leaves
     * the icon as the layout declares it.
     */
    override fun initChildView() {
        val action = requireArguments().getString("object")
        action.let {
            if (action == "DtStyleTripHome") {
                requireView().findViewById<AppCompatImageView>(R.id.scan_icon).visibility =
                    View.VISIBLE
            }
            // The same action string is used as the lookup key for the embedded fragment.
            val requireNotNull = ActiveCache.getRouterFragment(action)
            val beginTransaction =
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.frameLayout, requireNotNull)
            // The transaction uses the activity's fragment manager, so frameLayout is resolved in
            // the activity's view tree. commitAllowingStateLoss does not throw after the state has
            // been saved, but the change can then be lost when the activity is restored.
            beginTransaction.commitAllowingStateLoss()
        }
        //加载广告
        AdRepository.loadAd(requireContext(), AdPosition.HOME_PAGE_BANNER.value, { result ->
            when (result) {
                is AdRepository.AdResult.FragmentResult -> {
                    // Only a fragment result is placed into vp_information; a resource-id result
                    // is ignored.
                    onAddChildFragment(R.id.vp_information, result.fragment)
                }

                is AdRepository.AdResult.ResIdResult -> {
                }
            }
        })
    }

    override fun initListener() {
        requireView().findViewById<AppCompatImageView>(R.id.map_icon).setOnClickListener {
            val context = requireContext()
            val args = Bundle()
            // The fast-double-click check returns before any screen opens, so a quick second tap
            // opens nothing.
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(
                context, StationFragment::class.java.name, "地图模式", args
            )
        }
        requireView().findViewById<MaterialButton>(R.id.fragment_home_search_text)
            .setOnClickListener {
                val args = Bundle()
                // The flag is passed as false, asking SearchFragment not to show its title.
                args.putBoolean("showTitle", false)
                val context = requireContext()
                if (BtnClickUtils.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                openFragment(
                    context, SearchFragment::class.java.name, "", args
                )
            }

        requireView().findViewById<AppCompatImageView>(R.id.scan_icon).setOnClickListener {
            PermissionXUtils.getInstance().request(requireActivity(),
                PermissionXUtils.getInstance().camera,
                object : PermissionXUtils.PermissionCallback {
                    // A status of 0 opens the scanner; any other status only shows the long toast.
                    override fun onSuccess(status: Int) {
                        when (status) {
                            0 -> {
                                openScanCamera()
                            }

                            else -> {
                                ToastUtil.showLongToast(context, "您拒绝了相机权限，可在设置中打开！")
                            }
                        }
                    }

                })
        }
    }

    /**
     * Registering as a property initializer happens when the fragment is built, before it starts,
     * as the Activity Result API requires. A missing or empty "codedContent" extra, as when the
     * scan is cancelled, ends the callback without doing anything.
     */
    private val mScanLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            //处理扫描结果
            val qrCode = it.data?.getStringExtra("codedContent")
            if (qrCode.isNullOrEmpty()) {
                return@registerForActivityResult
            }
            // The scanned text is passed as-is to the router with an empty third argument.
            RouterForwardUtils.openWebOrNativeAction(
                requireContext(), qrCode, ""
            )
        }

    /**
     * The colours are set as resource ids, not resolved colour values. The config travels to
     * CaptureActivity as the "zxingConfig" extra, and the result comes back through mScanLauncher.
     */
    internal fun openScanCamera() {
        val intent = Intent(context, CaptureActivity::class.java)
        val zxingConfig = ZxingConfig()
        zxingConfig.isDecodeBarCode = false//是否扫描条形码
        zxingConfig.isShowbottomLayout = true//是否显示下方依次栏
        zxingConfig.isShowAlbum = false//是否显示相册
        zxingConfig.isPlayBeep = true//是否播放扫描声音
        zxingConfig.isShake = true//是否震动
        zxingConfig.reactColor = R.color.colorAccent//设置扫描框四个角的颜色
        zxingConfig.frameLineColor = R.color.colorAccent//设置扫描框边框颜色
        zxingConfig.scanLineColor = R.color.colorAccent//设置扫描线的颜色
        intent.putExtra("zxingConfig", zxingConfig)
        mScanLauncher.launch(intent)
    }

}
