package com.vellarex.ibd.base.model.base

import android.os.Bundle

/** A BaseFragment with one presenter, bound to this fragment from onCreate to onDestroy. */
abstract class BaseMvpFragment<V : BaseCallback, P : BasePresenter<V>> : BaseFragment() {
    val presenter: P by lazy { initPresenter() }

    abstract fun initPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        presenter.bindView(this as V)
    }

    override fun onDestroy() {
        presenter.unBindView()
        super.onDestroy()
    }
}
