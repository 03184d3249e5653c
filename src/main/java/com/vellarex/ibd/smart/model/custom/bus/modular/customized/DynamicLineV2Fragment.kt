/*
 * Shows a bus line screen. It asks for location permission, wires the view model's flows to the UI
 * and then asks the view model to load the page. The observers are attached before loadData is
 * called. Picking a boarding station, picking a destination and switching the operating area all
 * open EasyMainActivity through one activity-result launcher. The returned "onResultType" decides
 * whether the result updates the boarding station, goes on to ordering, or reloads stations for
 * another area. Menu buttons from the view model are added at runtime and chained upward with
 * ConstraintSet.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.InformationMenuResponse
import com.vellarex.customize.bus.http.bean.PageTagInfo
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.RequestState
import com.vellarex.ibd.base.model.easy.EasyMainActivity
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.showAlertDialog
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.databinding.CustomFragmentDynamicLineV2Binding
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3.DynamicPassengerChoseV3Fragment
import com.vellarex.ibd.smart.model.custom.bus.widget.TopIconButton
import com.google.gson.Gson
import com.kanyun.kace.AndroidExtensions
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class DynamicLineV2Fragment : BaseFragment(), AndroidExtensions {
    /**
     * Registered as a property initializer so registration happens while the fragment is being
     * created, before it starts, which registerForActivityResult requires.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                val station = intent?.getStringExtra("station")
                val upOrDown = intent?.getStringExtra("upOrDown")
                // The station is parsed once before branching so both selectStation cases share
                // it.
                val currentStation = Gson().fromJson(station, Station::class.java)
                when (intent?.getStringExtra("onResultType")) {
                    "selectStation" -> {
                        // "1" replaces the current boarding station, "2" goes to ordering, and any
                        // other value does nothing.
                        when (upOrDown) {
                            "1" -> {
                                viewModel.updateCurrentStation(currentStation)
                            }

                            "2" -> {
                                val bundle = requireArguments()
                                // The first lambda shows the view model's error message as a long
                                // toast. The second receives the value that is passed as the last
                                // argument to openFragment.
                                viewModel.openOrderPage(bundle, currentStation, {
                                    showLongToast(it)
                                }) {
                                    val context = requireContext()
                                    // The double-click guard only suppresses opening the order
                                    // fragment. finishThis still runs, so this screen closes
                                    // either way.
                                    if (!BtnClickUtils.isFastDoubleClick()) {
                                        openFragment(
                                            context,
                                            DynamicPassengerChoseV3Fragment::class.java.name,
                                            "确认下单",
                                            it
                                        )
                                    }
                                    finishThis()
                                }
                            }
                        }
                    }

                    "SwitchOperationArea" -> {
                        val pageTagInfo = intent?.getStringExtra("pageTagInfo")
                        // This uses the fragment's lifecycleScope rather than the view's, so the
                        // request is tied to the fragment's lifetime.
                        lifecycleScope.launch {
                            viewModel.requestLineStation(
                                Gson().fromJson(
                                    pageTagInfo, PageTagInfo::class.java
                                )
                            )
                        }
                    }
                }
            }
        }
    private val viewModel: DynamicLineV2ViewModel by viewModels()
    private lateinit var binding: CustomFragmentDynamicLineV2Binding

    override fun initRootView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater rather than the supplied one, and does
        // not attach the view to the container.
        binding = CustomFragmentDynamicLineV2Binding.inflate(layoutInflater)
        return binding.root
    }

    override fun initChildView() {
        super.initChildView()
        PermissionXUtils.getInstance().requestStart(
            requireActivity(), object : PermissionXUtils.PermissionCallback {
                // The status argument is not inspected. Any success shows content and restarts
                // location updates by stopping the service and then starting it again.
                override fun onSuccess(status: Int) {
                    showPageContentStatus()
                    BaseModelApplication.getUserLocationService().onStop()
                    BaseModelApplication.getUserLocationService().onStart()
                }
            }
        )
        initObserver()
        // requireArguments throws if the fragment was created without arguments.
        val pageName = requireArguments().getString("pageName", "")
        viewModel.loadData(pageName)
    }

    private fun initObserver() {

        // The collectors run in the view lifecycle scope, so they are cancelled when the view is
        // destroyed.
        viewModel.loadingStatus.onEach {
            when (it) {
                is RequestState.Loading -> {
                    showPageLoadingStatus()
                }

                is RequestState.Error -> {
                    showPageErrorStatus()
                }

                is RequestState.Success -> {
                    showPageContentStatus()
                    (requireContext() as Activity).findViewById<Toolbar>(R.id.toolbar)
                        .setTitle(it.data.lineName)
                    binding.tvAreaName.setText(it.data.lineName)
                    binding.tvTitle.setText(it.data.operationTime)
                    val fragment = DynamicLineStationMarkerV2Fragment()
                    // The marker child fragment receives the same arguments bundle as this
                    // fragment.
                    fragment.arguments = requireArguments()
                    onAddChildFragment(
                        binding.container.id, fragment
                    )
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.currentStation.onEach {
            binding.edUpBusStation.setText(it.stationName)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.menuState.onEach {
            // Each emission adds a fresh set of buttons to the layout.
            createMenuButton(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun initListener() {
        super.initListener()
        binding.edUpBusStation.setOnClickListener {
            openSelectSitePage(1, "请选择乘车站点")
        }
        binding.edDownBusStation.setOnClickListener {
            openSelectSitePage(2, "请选择目的地")
        }
        binding.btnOperatingArea.setOnClickListener {
            val bundle = viewModel.openSelectAreaPage()
            val intent = Intent(context, EasyMainActivity::class.java)
            intent.putExtras(bundle)
            launcher.launch(intent)
        }
    }

    private fun openSelectSitePage(upOrDown: Int, title: String) {
        // Both station fields are blocked outside operating time, before any page is opened.
        if (!viewModel.isCurrentTimeInRange()) {
            showAlertDialog(
                message = "当前时间不在运营时间内，暂时无法乘车"
            )
            return
        }
        val dynamicSelectSite = viewModel.openSelectSitePage(upOrDown)
        val bundle = Bundle()
        // The selection data travels as JSON under "data". The result comes back through the
        // launcher callback above.
        bundle.putString("data", Gson().toJson(dynamicSelectSite))
        bundle.putString("title", title)
        // This is the same key the launcher callback branches on when the result returns.
        bundle.putString("onResultType", "selectStation")
        bundle.putString("className", DynamicSelectSiteFragment::class.java.name)
        val intent = Intent(context, EasyMainActivity::class.java)
        intent.putExtras(bundle)
        launcher.launch(intent)
    }

    // Stacks the menu buttons upwards, each one above the previous view
    private fun createMenuButton(data: List<InformationMenuResponse>) {
        // Example: for the menus [A, B, C], the reversed order is C, B, A. C sits above
        // tvOrientation, B above C and A above B, so top to bottom the screen shows A, B, C in the
        // list's own order.
        var startId = binding.tvOrientation.id
        data.reversed().forEach {
            val constraintSet = ConstraintSet()
            val button = TopIconButton(requireContext())
            button.id = View.generateViewId()
            // Menus whose url contains flexSwitchLineAction open the same area page as
            // btnOperatingArea. Others are set up with an empty second argument.
            if (it.url.contains("flexSwitchLineAction")) {
                button.setData(it) {
                    val bundle = viewModel.openSelectAreaPage()
                    val intent = Intent(button.context, EasyMainActivity::class.java)
                    intent.putExtras(bundle)
                    launcher.launch(intent)
                }
            } else {
                button.setData(it, "")
            }
            binding.root.addView(button)
            // The layout is cloned after addView so the set includes the new button. Cloning
            // earlier would leave it out of the constraints.
            constraintSet.clone(binding.root)
            constraintSet.connect(
                button.id, ConstraintSet.BOTTOM, startId, ConstraintSet.TOP,
                dp2px(requireContext(), 16f).toInt()
            )
            // The start and end edges are tied to the anchor's with zero margin, centring each
            // button horizontally on the view below it. The bottom edge sits 16dp above that view.
            constraintSet.connect(
                button.id, ConstraintSet.START, startId, ConstraintSet.START, 0
            )
            constraintSet.connect(
                button.id, ConstraintSet.END, startId, ConstraintSet.END, 0
            )
            constraintSet.applyTo(binding.root)
            // The next button uses this one as its anchor, which builds the upward chain.
            startId = button.id
        }
    }
}
