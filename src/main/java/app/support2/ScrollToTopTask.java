/*
 * A runnable that smoothly scrolls a recycler view back to its first item.
 */
package app.support2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollToTopTask implements Runnable {

    public final LinearLayoutManager linearLayoutManager;

    public final RecyclerView recyclerView;

    @Override
    public void run() {
        final LinearLayoutManager layoutManager = linearLayoutManager;
        final RecyclerView recycler = recyclerView;
        // Skips the scroll when item zero is already first visible; the -1 an empty layout reports
        // still triggers it.
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            recycler.smoothScrollToPosition(0);
        }
    }

    public ScrollToTopTask(final LinearLayoutManager linearLayoutManager,
                    final RecyclerView recyclerView) {
        this.linearLayoutManager = linearLayoutManager;
        this.recyclerView = recyclerView;
    }
}
