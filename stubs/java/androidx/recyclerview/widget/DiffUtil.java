/*
 * Stand-in for androidx.recyclerview.widget.DiffUtil (androidx.recyclerview). Finds the longest run
 * of items kept between the old and the new list (areItemsTheSame), and hands the adapter the
 * removals, insertions and changed contents that turn one into the other.
 */
package androidx.recyclerview.widget;

public class DiffUtil {
    private DiffUtil() {
    }

    public static DiffResult calculateDiff(Callback cb) {
        int oldSize = cb.getOldListSize();
        int newSize = cb.getNewListSize();
        // kept[i][j]: the most items kept between the first i old and the first j new items
        int[][] kept = new int[oldSize + 1][newSize + 1];
        for (int i = 1; i <= oldSize; i++) {
            for (int j = 1; j <= newSize; j++) {
                kept[i][j] = cb.areItemsTheSame(i - 1, j - 1) ? kept[i - 1][j - 1] + 1
                        : Math.max(kept[i - 1][j], kept[i][j - 1]);
            }
        }
        // the changes are worked out now, while the callback still sees both lists; from the end,
        // so that each position given is still valid in the adapter's list
        java.util.List<int[]> updates = new java.util.ArrayList<>();
        int i = oldSize, j = newSize;
        while (i > 0 || j > 0) {
            if (i > 0 && j > 0 && kept[i][j] == kept[i - 1][j - 1] + 1 && cb.areItemsTheSame(i - 1, j - 1)) {
                if (!cb.areContentsTheSame(i - 1, j - 1)) {
                    updates.add(new int[]{CHANGED, i - 1});
                }
                i--;
                j--;
            } else if (i > 0 && (j == 0 || kept[i - 1][j] >= kept[i][j - 1])) {
                updates.add(new int[]{REMOVED, i - 1});
                i--;
            } else {
                updates.add(new int[]{INSERTED, i});
                j--;
            }
        }
        return new DiffResult(updates);
    }

    private static final int CHANGED = 0, REMOVED = 1, INSERTED = 2;

    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);
    }

    public static class DiffResult {
        private final java.util.List<int[]> mUpdates;

        DiffResult(java.util.List<int[]> updates) {
            mUpdates = updates;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            for (int[] update : mUpdates) {
                if (update[0] == CHANGED) {
                    adapter.notifyItemChanged(update[1]);
                } else if (update[0] == REMOVED) {
                    adapter.notifyItemRemoved(update[1]);
                } else {
                    adapter.notifyItemInserted(update[1]);
                }
            }
        }
    }
}
