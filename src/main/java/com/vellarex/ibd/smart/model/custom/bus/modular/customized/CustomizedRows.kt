package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kevin.delegationadapter.AdapterDelegate
import com.vellarex.ibd.base.model.base.BaseFragment

/** A row of text in the customized-bus lists. */
class TextRowHolder(parent: ViewGroup) : RecyclerView.ViewHolder(TextView(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    setPadding(40, 28, 40, 28)
    textSize = 15f
}) {
    val text = itemView as TextView
}

/** Rows of [T] shown as [show] gives them; a tap goes to [onClick] (item, position, row). */
open class TextRowDelegate<T>(
    private val show: (T) -> CharSequence, private val onClick: (T, Int, View) -> Unit
) : AdapterDelegate<T, TextRowHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup) = TextRowHolder(parent)

    override fun onBindViewHolder(holder: TextRowHolder, position: Int, item: T) {
        holder.text.text = show(item)
        holder.itemView.setOnClickListener { onClick(item, position, it) }
    }
}

/** A page that shows another page (made by [page]) with the same arguments. */
open class ChildPageHost(private val page: () -> BaseFragment) : BaseFragment() {
    private val containerId = View.generateViewId()

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = containerId }

    override fun initChildView() {
        if (childFragmentManager.fragments.isEmpty()) onAddChildFragment(containerId, page().apply { arguments = this@ChildPageHost.arguments })
    }
}
