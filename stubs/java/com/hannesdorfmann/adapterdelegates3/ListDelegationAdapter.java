/*
 * Stand-in for com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter (AdapterDelegates 3): a
 * RecyclerView adapter over a list of items that lets its AdapterDelegatesManager decide each
 * item's view type, holder and binding.
 */
package com.hannesdorfmann.adapterdelegates3;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ListDelegationAdapter<T extends List<?>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected AdapterDelegatesManager<T> delegatesManager;
    protected T items;

    public ListDelegationAdapter() {
        this(new AdapterDelegatesManager<T>());
    }

    public ListDelegationAdapter(AdapterDelegatesManager<T> delegatesManager) {
        this.delegatesManager = delegatesManager;
    }

    public void setItems(T items) {
        this.items = items;
    }

    public T getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegatesManager.onBindViewHolder(items, position, holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        delegatesManager.onBindViewHolder(items, position, holder, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.getItemViewType(items, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
