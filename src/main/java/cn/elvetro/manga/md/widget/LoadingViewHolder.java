package cn.elvetro.manga.md.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of the "loading more" row at the end of a list.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
