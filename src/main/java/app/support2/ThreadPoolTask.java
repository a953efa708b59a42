/*
 * An AsyncTask base whose executeOnThreadPool runs tasks on the shared thread pool executor, so
 * they can run concurrently.
 */
package app.support2;

import android.os.AsyncTask;

public abstract class ThreadPoolTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	public AsyncTask<Params, Progress, Result> executeOnThreadPool(
			Params... params) {
		return super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
}
