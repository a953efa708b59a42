/*
 * Shows the reporter's appVersion as a long toast on its own Looper thread, which the blocking
 * loop keeps alive.
 */
package app.support2;

import android.os.Looper;
import android.widget.Toast;

class ToastThread extends Thread {
    final CrashReporter owner;

    ToastThread(CrashReporter reporter) {
        super();
        owner = reporter;
    }

    public void run() {
        Looper.prepare();
        Toast.makeText(owner.context, owner.appVersion, Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
