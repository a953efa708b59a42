/*
 * Sends a partial change for one row: running it notifies the adapter with a PayloadChanged
 * payload, which FavoriteHolder.bindPayloads handles by re-applying only the padding.
 */
package cn.elvetro.manga.md.adapter.favorite;

public final class NotifyItemChangedRunnable implements Runnable {
    public final FavoriteAdapter adapter;
    public final int position;

    @Override
    public final void run() {
        this.adapter.notifyItemChanged(this.position, new PayloadChanged());
    }

    public NotifyItemChangedRunnable(FavoriteAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
