/*
 * Shows the Compose SelectStationScreen for the DynamicSelectSite parsed from the "data" argument,
 * backed by its own SelectStationViewModel. Picking a station sets the activity result and closes
 * the page. The result holds the station as JSON, upOrDown as text and the caller's onResultType
 * passed back unchanged. The screen's other callback only closes the page.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.DynamicSelectSite
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.model.common.data.ui.theme.AppTheme
import com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.SelectStationScreen
import com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.SelectStationViewModel

/**
 * The station list picker (args data = DynamicSelectSite JSON, onResultType): the picked station goes back to the
 * opener as the activity result (station JSON, upOrDown, onResultType).
 */
class DynamicSelectSiteFragment : BaseFragment() {
    private val viewModel by viewModels<SelectStationViewModel>()

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ComposeView(requireContext()).apply {
        // Parsed once when the view is built; both callbacks below capture this object.
        val site = Gson().fromJson(requireArguments().getString("data"), DynamicSelectSite::class.java)
        setContent {
            AppTheme {
                SelectStationScreen(viewModel, site, { station ->
                    requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("station", Gson().toJson(station))
                        .putExtra("upOrDown", site.upOrDown.toString()).putExtra("onResultType", requireArguments().getString("onResultType")))
                    // The result is set before closing so the activity carries it back to its
                    // opener.
                    finishThis()
                }) { finishThis() }
            }
        }
    }
}
