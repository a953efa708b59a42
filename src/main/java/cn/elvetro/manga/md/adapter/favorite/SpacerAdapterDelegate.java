/*
 * Renders the spacer rows that FavoriteAdapter.refreshList appends to pad its top section to a
 * multiple of three. isForViewType accepts any SpacerItem, and binding sets one background
 * resource for highlighted spacers or clears it with 0.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.md.model.matchers.SpacerItem;

import ui.ActivityLauncher;

import java.util.List;

public class SpacerAdapterDelegate extends com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate<SpacerItem, Object, SpacerAdapterDelegate.SpacerViewHolder> {
    static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View v) {
            super(v);
        }
    }

    @NonNull
    @Override
    protected SpacerViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View root = ActivityLauncher.inflate(parent, 2131493178, parent, false);
        return new SpacerViewHolder(root);
    }

    @Override
    protected boolean isForViewType(@NonNull Object item, @NonNull List<Object> items, int position) {
        return (item instanceof SpacerItem);
    }

    /**
     * Payloads are ignored, so every bind resets the background from the item's current
     * highlighted flag.
     */
    @Override
    protected void onBindViewHolder(@NonNull SpacerItem item, @NonNull SpacerViewHolder holder, @NonNull List<Object> payloads) {
        SpacerItem state = item;
        SpacerViewHolder viewHolder = holder;
        // Resource 0 removes the background, so a recycled view that was highlighted before does
        // not keep its old background.
        viewHolder.itemView.setBackgroundResource(state.highlighted ?
                2131099691 : 0);
    }
}
