/*
 * Hosts the Compose SwitchAreaScreen, driven by a SwitchAreaViewModel scoped to this fragment.
 * When a line is picked, it opens a new DynamicLineDetailsV3Fragment titled with that line's name.
 * It passes on the picked line's uuid and the same pageName, then calls finishThis.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.model.common.data.ui.theme.AppTheme
import com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.switchArea.SwitchAreaScreen
import com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.switchArea.SwitchAreaViewModel

/** The area / direction picker of the line page (args currentLineId, pageName): the picked line opens in a new line page. */
class DynamicLineOperationAreaV3Fragment : BaseFragment() {
    private val viewModel by viewModels<SwitchAreaViewModel>()

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ComposeView(requireContext()).apply {
        // An absent pageName becomes "" and is forwarded unchanged to both the screen and the next
        // page.
        val pageName = requireArguments().getString("pageName", "")
        setContent {
            AppTheme {
                // currentLineId may be null here, and it is handed to the screen as is.
                SwitchAreaScreen(viewModel, pageName, requireArguments().getString("currentLineId")) { line ->
                    openFragment(requireContext(), DynamicLineDetailsV3Fragment::class.java.name, line.lineName,
                        bundleOf("currentLineId" to line.lineUuid, "pageName" to pageName))
                    // The detail page is opened first; only then is this picker finished.
                    finishThis()
                }
            }
        }
    }
}
