/*
 * Stand-in for com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate (AdapterDelegates 3):
 * an AdapterDelegate over a list that hands its subclass the single item at the position.
 */
package com.hannesdorfmann.adapterdelegates3;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AbsListItemAdapterDelegate<I extends T, T, VH extends RecyclerView.ViewHolder>
        extends AdapterDelegate<List<T>> {

    @Override
    protected final boolean isForViewType(List<T> items, int position) {
        return isForViewType(items.get(position), items, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void onBindViewHolder(List<T> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        onBindViewHolder((I) items.get(position), (VH) holder, payloads);
    }

    protected abstract boolean isForViewType(T item, List<T> items, int position);

    @Override
    protected abstract VH onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(I item, VH holder, List<Object> payloads);
}
