/*
 * Stand-in for com.hannesdorfmann.adapterdelegates3.AdapterDelegate (AdapterDelegates 3, an AAR):
 * one view type of a RecyclerView adapter; it says which items it takes, and creates and binds
 * their holders.
 */
package com.hannesdorfmann.adapterdelegates3;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AdapterDelegate<T> {
    protected abstract boolean isForViewType(T items, int position);

    protected abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(T items, int position, RecyclerView.ViewHolder holder, List<Object> payloads);
}
