/*
 * Stand-in for androidx.loader.content.Loader (androidx.loader). Loads data for a LoaderManager and
 * delivers each result to the listener registered on it.
 */
package androidx.loader.content;

import android.content.Context;

public class Loader<D> {
    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data);
    }

    int mId;
    OnLoadCompleteListener<D> mListener;
    final Context mContext;
    boolean mStarted;
    boolean mReset = true;

    public Loader(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public int getId() {
        return mId;
    }

    public void registerListener(int id, OnLoadCompleteListener<D> listener) {
        mId = id;
        mListener = listener;
    }

    public void unregisterListener(OnLoadCompleteListener<D> listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void deliverResult(D data) {
        if (mListener != null) {
            mListener.onLoadComplete(this, data);
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    public final void startLoading() {
        mStarted = true;
        mReset = false;
        onStartLoading();
    }

    protected void onStartLoading() {
    }

    public void forceLoad() {
        onForceLoad();
    }

    protected void onForceLoad() {
    }

    public void stopLoading() {
        mStarted = false;
        onStopLoading();
    }

    protected void onStopLoading() {
    }

    public void reset() {
        onReset();
        mReset = true;
        mStarted = false;
    }

    protected void onReset() {
    }
}
