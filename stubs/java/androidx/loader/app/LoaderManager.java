/*
 * Stand-in for androidx.loader.app.LoaderManager (androidx.loader, an AAR that no reachable registry
 * serves). Keeps a fragment's loaders: a loader made by initLoader starts while its fragment is
 * started, and each result it delivers goes to the callbacks' onLoadFinished.
 */
package androidx.loader.app;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.loader.content.Loader;

public class LoaderManager {
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final SparseArray<LoaderInfo> mLoaders = new SparseArray<>();
    private boolean mStarted;

    /** made by the hosting fragment, started if the fragment already is */
    public LoaderManager(boolean started) {
        mStarted = started;
    }

    private static class LoaderInfo<D> implements Loader.OnLoadCompleteListener<D> {
        final Loader<D> loader;
        final LoaderCallbacks<D> callbacks;

        LoaderInfo(Loader<D> loader, LoaderCallbacks<D> callbacks) {
            this.loader = loader;
            this.callbacks = callbacks;
        }

        @Override
        public void onLoadComplete(Loader<D> loader, D data) {
            callbacks.onLoadFinished(loader, data);
        }
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        LoaderInfo<D> info = mLoaders.get(id);
        if (info == null) {
            Loader<D> loader = callback.onCreateLoader(id, args);
            info = new LoaderInfo<>(loader, callback);
            loader.registerListener(id, info);
            mLoaders.put(id, info);
            if (mStarted) {
                loader.startLoading();
            }
        }
        return info.loader;
    }

    public void destroyLoader(int id) {
        LoaderInfo info = mLoaders.get(id);
        if (info != null) {
            mLoaders.remove(id);
            destroy(info);
        }
    }

    @SuppressWarnings("unchecked")
    private static void destroy(LoaderInfo info) {
        info.loader.stopLoading();
        info.callbacks.onLoaderReset(info.loader);
        info.loader.unregisterListener(info);
        info.loader.reset();
    }

    public void doStart() {
        mStarted = true;
        for (int i = 0; i < mLoaders.size(); i++) {
            mLoaders.valueAt(i).loader.startLoading();
        }
    }

    public void doStop() {
        mStarted = false;
        for (int i = 0; i < mLoaders.size(); i++) {
            mLoaders.valueAt(i).loader.stopLoading();
        }
    }

    public void doDestroy() {
        for (int i = mLoaders.size() - 1; i >= 0; i--) {
            destroy(mLoaders.valueAt(i));
        }
        mLoaders.clear();
    }
}
