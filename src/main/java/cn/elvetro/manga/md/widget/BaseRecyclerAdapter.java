/*
 * Abstract adapter base with a helper that wraps any view in a bare anonymous ViewHolder.
 */
package cn.elvetro.manga.md.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract public class BaseRecyclerAdapter extends RecyclerView.Adapter {
    protected RecyclerView.ViewHolder createViewHolder(View v) {
        return new RecyclerView.ViewHolder(v){};
    }
}
