/*
 * Renders the station-selection screen with the view model resolved from the lazy delegate.
 * dynamicSelectSite must be non-null here, and station selection and dismissal are ignored.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.list

import androidx.compose.runtime.Composable
import com.vellarex.customize.bus.http.bean.DynamicSelectSite

@Composable
internal fun LineSelectStationContent(
    dynamicSelectSite: DynamicSelectSite?,
    viewModelDelegate: Lazy<LineSelectStationListViewModel>
) {
    LineSelectStationListScreen(
        viewModel = viewModelDelegate.value,
        dynamicSelectSite = dynamicSelectSite!!,
        // 选站和关闭在此处均不做处理
        onStationSelected = {

        },
        onDismiss = {

        }
    )
}
