/*
 * A delegate adapter that binds each ShoppingCartData row to a cart layout showing the product
 * name, quantity, first image and a checkbox. Selection state is not stored here. The
 * ItemClickListener reports whether an item is checked, receives each toggle and also receives
 * item taps.
 */
package com.vellarex.user.shopping

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.bean.ShoppingCartData
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.user.R
import com.kevin.delegationadapter.extras.ClickableAdapterDelegate

class ShoppingCartAdapter(private var itemClick: ItemClickListener)
    : ClickableAdapterDelegate<ShoppingCartData, ShoppingCartAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_item_shopping_cart, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        var imageView: ImageView = itemView.findViewById(R.id.imageView)
        var checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
    }

    /**
     * The host implements these callbacks. isChecked is queried on every bind, so the host owns
     * the selection state.
     */
    interface ItemClickListener {
        fun onItemClick(item: ShoppingCartData)

        fun onLongItemClick(item: ShoppingCartData)

        fun checkBox(isChecked: Boolean, item: ShoppingCartData)

        fun isChecked(item: ShoppingCartData): Boolean
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: ShoppingCartData) {
        super.onBindViewHolder(holder, position, item)
        // The tvPrice view receives the quantity followed by a unit character, so a quantity of 3
        // shows 3 with that suffix.
        holder.tvPrice.text = "${item.quantityOfCommodity}个"
        holder.tvName.text = item.product.productName
        // first() throws if imageList is empty, so each product needs at least one image.
        Glide.with(holder.imageView.context).load(item.product.imageList.first().getFullPath()).into(holder.imageView)
        // Recycled holders still carry the previous item's listener, so clearing it first keeps
        // the restored state from being reported as a toggle on the wrong item.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = itemClick.isChecked(item)
        // The lambda captures this binding's item, so toggles report the row that is shown now.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            itemClick.checkBox(isChecked, item)
        }
    }

    override fun onItemClick(view: View, item: ShoppingCartData, position: Int) {
        super.onItemClick(view, item, position)
        itemClick.onItemClick(item)
    }

    override fun onItemLongClick(view: View, item: ShoppingCartData, position: Int): Boolean {
        // Long presses get only the base delegate's handling.
        return super.onItemLongClick(view, item, position)
    }

}
