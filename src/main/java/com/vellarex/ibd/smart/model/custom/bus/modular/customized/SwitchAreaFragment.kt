/*
 * Shows a list of operation areas next to an AMap map and returns the one the user picks to the
 * hosting activity. The PageTagInfo list arrives as a JSON string in the "lineGroup" argument and
 * is passed to SwitchAreaViewModel. The view model's loadState flow fills the adapter and draws
 * the first area. Collection of that flow starts only after the map has loaded, so lineGroup must
 * already be parsed by then. Tapping an item's checkbox keeps one checked item and redraws the map
 * for it, and the button sends the checked item back as JSON in the activity result.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.PolylineOptions
import com.vellarex.customize.bus.http.bean.PageTagInfo
import com.vellarex.customize.bus.http.bean.SwitchOperationArea
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.RequestState
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.databinding.CustomFragmentSwitchOperationAreaBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.kevin.delegationadapter.DelegationAdapter
import java.lang.reflect.Type
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SwitchAreaFragment : BaseFragment(), AndroidExtensions by AndroidExtensionsImpl() {
    private lateinit var binding: CustomFragmentSwitchOperationAreaBinding
    private val viewModel by viewModels<SwitchAreaViewModel>()
    /**
     * Parsed from the "lineGroup" argument in initChildView(). initObserver reads its size, so it
     * must be set before the map-loaded callback fires.
     */
    private lateinit var lineGroup: MutableList<PageTagInfo>
    private val delegationAdapter = DelegationAdapter()
    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CustomFragmentSwitchOperationAreaBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        super.initChildView(savedInstanceState)
        // MapView needs onCreate with the saved state before its map is used. onResume, onPause
        // and onDestroyView forward the rest of the lifecycle to it.
        binding.mapView.onCreate(savedInstanceState)
        val settings = binding.mapView.map.uiSettings
        settings.isZoomControlsEnabled = false
        settings.isTiltGesturesEnabled = false
        settings.isCompassEnabled = true
        settings.isScaleControlsEnabled = true
        settings.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_RIGHT
        settings.isGestureScaleByMapCenter = true
        // Start observing the data only once the map is ready to draw on
        binding.mapView.map.setOnMapLoadedListener { initObserver() }
    }


    override fun initChildView() {
        super.initChildView()
        val delegate = OperationAreaAdapterV2().apply {
            // Keeps at most one item checked: the item checked before is unchecked and refreshed
            // before the tapped one is checked. This way the button's firstOrNull finds the latest
            // choice.
            setCheckBoxClick { item ->
                (delegationAdapter.dataItems as List<SwitchOperationArea>).firstOrNull { it.pageTagInfo.isChecked }?.let {
                    it.pageTagInfo.isChecked = false
                    delegationAdapter.updateDataItem(it)
                }
                item.pageTagInfo.isChecked = true
                delegationAdapter.updateDataItem(item)

                // Removes the earlier area's overlays so only the tapped area is drawn.
                binding.mapView.map.clear()
                // A runningMode of "1" draws each route as an open polyline through addLine. Any
                // other value draws each route as a closed, filled polygon through addPolyline.
                if (item.pageTagInfo.runningMode == "1") {
                    item.list.forEach {
                        addLine(it)
                    }
                } else {
                    item.list.forEach {
                        addPolyline(it)
                    }
                }
                // Frames only the first route, so item.list must be non-empty or first() throws.
                moveToVisualRange(item.list.first())
            }
        }
        val layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager
        delegationAdapter.addDelegate(delegate)
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )
        binding.recyclerView.adapter = delegationAdapter
        // Any exception while parsing the argument or starting the request shows a toast and
        // closes the screen.
        try {
            val lineGroupString = requireArguments().getString("lineGroup", "")
            // The TypeToken keeps the generic element type, so Gson builds PageTagInfo objects
            // instead of maps.
            val type: Type = object : TypeToken<MutableList<PageTagInfo?>?>() {}.type
            lineGroup = Gson().fromJson<MutableList<PageTagInfo>>(lineGroupString, type)
            viewModel.getOperationArea(lineGroup)
        } catch (e: Exception) {
            showLongToast("线路异常！")
            finishThis()
        }
    }

    private fun initObserver() {
        // Collected in the view lifecycle scope, so collection stops when the view is destroyed.
        viewModel.loadState.onEach { loadState ->
            when (loadState) {
                is RequestState.Error -> {
                    showPageErrorStatus()
                }

                is RequestState.Loading -> {
                    showPageLoadingStatus()
                }

                is RequestState.Success -> {
                    showPageContentStatus()
                    // The count shown is the size of the requested lineGroup, not the size of the
                    // returned data.
                    val countStr = "<font color='#353535'>共</font> <font color='#4AA38A'>${lineGroup.size}</font> <font color='#353535'>个运营区</font>"
                    binding.tvQuantity.text = Html.fromHtml(countStr, Html.FROM_HTML_MODE_LEGACY)
                    delegationAdapter.setDataItems(loadState.data.toMutableList())
                    // Draws the first returned area on load without changing any isChecked flag.
                    // The data and its first route must be non-empty, or first() throws.
                    val first = loadState.data.first()
                    if (first.pageTagInfo.runningMode == "1") {
                        first.list.forEach {
                            addLine(it)
                        }
                    } else {
                        first.list.forEach {
                            addPolyline(it)
                        }
                    }
                    moveToVisualRange(first.list.first())
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }


    override fun initListener() {
        super.initListener()
        binding.btn.setOnClickListener {
            val dataItem =
                (delegationAdapter.dataItems as List<SwitchOperationArea>).firstOrNull { it.pageTagInfo.isChecked } ?: run {
                    showLongToast("请选择运营区")
                    return@setOnClickListener
                }

            val intent = Intent()
            // lineArray must be non-null and hold at least one element. Only its first entry is
            // sent as lineInfo, alongside the whole PageTagInfo.
            intent.putExtra("lineInfo", Gson().toJson(dataItem.pageTagInfo.lineArray!!.first()))
            intent.putExtra("pageTagInfo", Gson().toJson(dataItem.pageTagInfo))
            intent.putExtra("onResultType", "SwitchOperationArea")
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
    }

    /**
     * Adds every point of the route to the bounds, then animates the camera to fit them with 100
     * dp of padding converted to pixels.
     */
    private fun moveToVisualRange(route: MutableList<LatLng>? = null) {
        val builder = LatLngBounds.Builder()
        route?.forEach {
            builder.include(it)
        }
        binding.mapView.map.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                builder.build(),
                requireContext().dp2px(100F).toInt()
            )
        )
    }

    /**
     * Drawn at zIndex 2, so the line sits above overlays with a lower zIndex.
     */
    private fun addLine(route: MutableList<LatLng>) {
        val polyOption = PolylineOptions()
            .addAll(route)
            .width(8f)
            .color(Color.parseColor("#52C2EA"))
            .zIndex(2f)
        binding.mapView.map.addPolyline(polyOption)
    }

    /**
     * Draws a closed polygon whose stroke uses colorPrimary and whose fill uses the translucent
     * colour given here.
     */
    fun addPolyline(latLng: MutableList<LatLng>) {
        val option = PolygonOptions()
            .apply {
                addAll(latLng)
                strokeWidth(8f)
                strokeColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                fillColor(Color.parseColor("#2052C2EA"))
            }
        binding.mapView.map.addPolygon(option)
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onDestroyView() {
        // Destroys the map before super.onDestroyView, while binding still refers to this view.
        binding.mapView.onDestroy()
        super.onDestroyView()
    }
}
