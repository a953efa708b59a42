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
        return new DiffResult(cb, kept, oldSize, newSize);
    }

    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);
    }

    public static class DiffResult {
        private final Callback mCallback;
        private final int[][] mKept;
        private final int mOldSize, mNewSize;

        DiffResult(Callback callback, int[][] kept, int oldSize, int newSize) {
            mCallback = callback;
            mKept = kept;
            mOldSize = oldSize;
            mNewSize = newSize;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            // walks from the end, so that each position given is still valid in the adapter's list
            int i = mOldSize, j = mNewSize;
            while (i > 0 || j > 0) {
                if (i > 0 && j > 0 && mKept[i][j] == mKept[i - 1][j - 1] + 1 && mCallback.areItemsTheSame(i - 1, j - 1)) {
                    if (!mCallback.areContentsTheSame(i - 1, j - 1)) {
                        adapter.notifyItemChanged(i - 1);
                    }
                    i--;
                    j--;
                } else if (i > 0 && (j == 0 || mKept[i - 1][j] >= mKept[i][j - 1])) {
                    adapter.notifyItemRemoved(i - 1);
                    i--;
                } else {
                    adapter.notifyItemInserted(i);
                    j--;
                }
            }
        }
    }
}
