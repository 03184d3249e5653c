package com.vellarex.user.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.user.R

/** A holder for the user pages' list row (user_item_service_row: title, content, extra, an optional action button). */
fun ViewGroup.serviceRow() = BaseRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.user_item_service_row, this, false))

/** Fills the row; the button shows only with an [action] text and runs [onAction]. */
fun BaseRecyclerViewHolder.bindRow(title: String, content: String, extra: String, action: String? = null, onAction: () -> Unit = {}) {
    getSubView<TextView>(R.id.tv_row_title).text = title
    getSubView<TextView>(R.id.tv_row_content).text = content
    getSubView<TextView>(R.id.tv_row_extra).text = extra
    getSubView<Button>(R.id.btn_row_action).run {
        visibility = if (action == null) View.GONE else View.VISIBLE
        text = action
        setOnClickListener { onAction() }
    }
}
