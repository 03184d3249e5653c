package com.vellarex.ibd.base.model.base

/** Holds the view that receives the results; a presenter reports nothing once it is unbound. */
open class BasePresenter<V : BaseCallback> {
    var instance: V? = null

    fun bindView(view: V) {
        instance = view
    }

    fun unBindView() {
        instance = null
    }
}
