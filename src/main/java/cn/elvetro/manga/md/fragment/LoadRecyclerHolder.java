/*
 * RecyclerView holder that only wraps its item view; the fragment argument is not kept.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class LoadRecyclerHolder extends RecyclerView.ViewHolder {
    LoadRecyclerHolder(FragmentLoadRecycler outer, View itemView) {
        super(itemView);
    }
}
