package cn.elvetro.manga.logic;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Hands status values posted from any thread to the listener registered for their id, on the UI
 * thread.
 */
public class StatusNotifier {
    public interface StatusListener {
        void onStatusChanged(int id, String value);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final SparseArray<StatusListener> listeners = new SparseArray<StatusListener>();

    public synchronized void register(int id, StatusListener listener) {
        listeners.put(id, listener);
    }

    public void post(final int id, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                StatusListener listener;
                synchronized (StatusNotifier.this) {
                    listener = listeners.get(id);
                }
                if (listener != null) {
                    listener.onStatusChanged(id, value);
                }
            }
        });
    }

    public synchronized void release() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
