/*
 * Calls onTick at a fixed period on the thread that created the object. A java.util.Timer runs
 * TickTask on its own thread, TickTask posts message 1 to TickHandler, and the handler calls
 * onTick. Subclasses override onTick; start does nothing while a timer is running, and stop must
 * run before a new start takes effect.
 */
package app.support2;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicTimer {
    class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Checking timer drops ticks still queued after stop cleared it.
            if (timer != null && msg.what == 1) {
                onTick();
            }
            super.handleMessage(msg);
        }
    };

    class TickTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    Timer timer = null;
    TimerTask timerTask = null;
    final Handler handler = new TickHandler();

    public void start(int periodMillis) {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TickTask();
            timer.schedule(timerTask, periodMillis, periodMillis);
        }
    }

    public void stop() {
        if (timer != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
        }
    }

    protected void onTick() {
        // overridden by subclasses
        throw null;
    }
}
