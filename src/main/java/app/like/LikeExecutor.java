/*
 * Runs like requests one at a time on a single background thread owned by an eagerly created
 * singleton. Each submitLike call queues one LikeTask behind any earlier ones.
 */
package app.like;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LikeExecutor {
    private static LikeExecutor instance = new LikeExecutor();
    private ExecutorService executor;
    private LikeExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }
    public static LikeExecutor getInstance() {
        return instance;
    }

    public void submitLike(int disId, int author) {
        executor.submit(new LikeTask(disId, author));
    }
}
