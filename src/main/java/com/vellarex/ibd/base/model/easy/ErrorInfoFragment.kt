package com.vellarex.ibd.base.model.easy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.base.BaseFragment

/** Stands for a page this build does not have: says so, with the argument "msg" if given. */
class ErrorInfoFragment : BaseFragment() {
    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.base_fragment_error_info, container, false)

    override fun initChildView() {
        arguments?.getString("msg")?.let { requireView().findViewById<TextView>(R.id.tv_error_info).text = it }
    }
}
