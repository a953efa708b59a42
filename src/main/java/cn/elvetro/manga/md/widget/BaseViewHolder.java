/*
 * Plain concrete ViewHolder that only wraps an item view, plus a view-type constant of zero for
 * normal rows.
 */
package cn.elvetro.manga.md.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public static final int TYPE_NORMAL = 0;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
