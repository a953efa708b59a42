/*
 * Shows a fixed placeholder cell for each ClassMatcher item in the mixed list. The view is
 * inflated once per holder and never changes afterwards, so binding does nothing.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.md.model.matchers.ClassMatcher;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;

import ui.ActivityLauncher;

import java.util.List;

public class PlaceholderAdapterDelegate extends AbsListItemAdapterDelegate<ClassMatcher, Object, PlaceholderAdapterDelegate.PlaceholderHolder> {
    @NonNull
    @Override
    protected PlaceholderHolder onCreateViewHolder(@NonNull ViewGroup viewGroup) {
        return new PlaceholderHolder(ActivityLauncher.inflate(viewGroup, 2131493175, viewGroup, false));
    }

    @Override
    protected boolean isForViewType(@NonNull Object object, @NonNull List<Object> list, int position) {
        // Matches on type alone; none of the item's fields are ever read.
        return object instanceof ClassMatcher;
    }

    @Override
    protected void onBindViewHolder(@NonNull ClassMatcher matcher, @NonNull PlaceholderHolder holder, @NonNull List<Object> list) {
        // Static layout, nothing to bind
    }

    /**
     * Holds only the inflated view; no child views are looked up or kept.
     */
    static class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }
}
