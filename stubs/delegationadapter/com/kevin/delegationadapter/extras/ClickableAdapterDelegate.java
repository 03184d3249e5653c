// Stand-in for the DelegationAdapter library (com.kevin.delegationadapter), written from the project's callers.
package com.kevin.delegationadapter.extras;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.delegationadapter.AdapterDelegate;

/** A delegate whose rows report taps and long presses on the whole row. */
public abstract class ClickableAdapterDelegate<T, VH extends RecyclerView.ViewHolder> extends AdapterDelegate<T, VH> {
    @Override
    public void onBindViewHolder(VH holder, int position, T item) {
        holder.itemView.setOnClickListener(v -> onItemClick(v, item, position));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(v, item, position));
    }

    public void onItemClick(View view, T item, int position) {
    }

    public boolean onItemLongClick(View view, T item, int position) {
        return false;
    }
}
