/*
 * Shows trip details by reading the "object" argument as order JSON, decoding it with Gson and
 * rendering TravelScreen in a ComposeView under AppTheme. The screen gets a TravelViewModel scoped
 * to this fragment together with the decoded order.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.travel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.vellarex.customize.bus.http.bean.OrderInfoResponse
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.model.common.data.ui.theme.AppTheme
import com.google.gson.Gson

/**
 * 本类描述： 行程详情
 */

class TravelFragment : BaseFragment() {
    override fun initRootView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        TODO("Not yet implemented")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The delegate is lazy, so the ViewModel is first created when the composition reads it,
        // and it is kept across configuration changes.
        val viewModel by viewModels<TravelViewModel>()
        // requireArguments throws if the fragment has no arguments bundle, and Gson returns null
        // for a null string.
        val order = Gson().fromJson(
            requireArguments().getString("object"),
            OrderInfoResponse::class.java
        )
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    // The non-null assertion throws if the "object" argument was missing or
                    // decoded to null.
                    TravelScreen(viewModel, order!!)
                }
            }
        }
    }

}
