package app.network.unified;

import net.dralafen.CacheStore;

/**
 * Answers from the cache while its entry is fresh; a missing or stale entry goes to the network,
 * which revalidates it and stores the answer.
 */
class CacheCall implements RequestState.Call {
    private final RequestState state;
    private final CacheStore cache;

    CacheCall(RequestState state, CacheStore cache) {
        this.state = state;
        this.cache = cache;
    }

    @Override
    public void run() {
        CacheStore.Entry entry = cache.get(state.context.l());
        if (entry == null || entry.expiresAt <= System.currentTimeMillis()) {
            state.call = new NetworkCall(state, cache, entry);
            state.call.run();
            return;
        }
        state.finish(200, null, entry.headers, entry.data);
    }

    /**
     * A cache read is not stopped; the done flag keeps its answer from the listener.
     */
    @Override
    public void cancel() {
    }
}
