/*
 * Tells DiffUtil how two snapshots of the mixed item list relate, so an adapter can send targeted
 * change events instead of a full refresh. Identity comes from areItemsTheSame, and content
 * changes come from equals.
 */
package cn.elvetro.manga.md.adapter.favorite;

import androidx.recyclerview.widget.DiffUtil;

import cn.elvetro.manga.md.model.matchers.Matcher2;

import java.util.List;

class FavoriteDiffCallback extends DiffUtil.Callback {
    /**
     * Both lists are stored by reference and not copied.
     */
    final List oldList;
    final List newList;

    FavoriteDiffCallback(FavoriteAdapter adapter, List oldList, List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        Object oldItem = this.oldList.get(oldPosition);
        Object newItem = this.newList.get(newPosition);
        // DiffUtil calls this only for pairs that areItemsTheSame accepted; equal contents mean
        // that position gets no change event.
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        Object oldItem = this.oldList.get(oldPosition);
        Object newItem = this.newList.get(newPosition);
        // Matcher2 items decide identity themselves. Other items, and null old items, compare by
        // reference, so two equal but distinct objects count as different items.
        return oldItem != null && (oldItem instanceof Matcher2) ? ((Matcher2) oldItem).matches(newItem) : oldItem == newItem;
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }
}
