// Stand-in for the DelegationAdapter library (com.kevin.delegationadapter), written from the project's callers.
package com.kevin.delegationadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A RecyclerView adapter whose rows are made and bound by the first added delegate that takes the item. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DelegationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AdapterDelegate> delegates = new ArrayList<>();
    private List<?> dataItems = new ArrayList<>();

    public void addDelegate(AdapterDelegate<?, ?> delegate) {
        delegates.add(delegate);
    }

    public List<?> getDataItems() {
        return dataItems;
    }

    public void setDataItems(List<?> items) {
        dataItems = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void addDataItems(List<?> items) {
        int start = dataItems.size();
        ((List<Object>) dataItems).addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void updateDataItem(Object item) {
        int i = dataItems.indexOf(item);
        if (i >= 0) notifyItemChanged(i);
    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = dataItems.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) return i;
        }
        throw new IllegalStateException("No delegate for " + item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).onBindViewHolder(holder, position, dataItems.get(position));
    }
}
