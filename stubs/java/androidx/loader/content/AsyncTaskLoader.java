/*
 * Stand-in for androidx.loader.content.AsyncTaskLoader (androidx.loader). Runs loadInBackground on a
 * worker thread and delivers its result on the main thread, unless the load was cancelled.
 */
package androidx.loader.content;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AsyncTaskLoader<D> extends Loader<D> {
    private LoadTask mTask;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    private class LoadTask extends AsyncTask<Void, Void, D> {
        @Override
        protected D doInBackground(Void... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(D data) {
            if (mTask == this) {
                mTask = null;
                if (!mReset) {
                    deliverResult(data);
                }
            }
        }
    }

    @Override
    protected void onForceLoad() {
        cancelLoad();
        mTask = new LoadTask();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean cancelLoad() {
        if (mTask == null) {
            return false;
        }
        boolean cancelled = mTask.cancel(false);
        mTask = null;
        return cancelled;
    }

    public abstract D loadInBackground();
}
