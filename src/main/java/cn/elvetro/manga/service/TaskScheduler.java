/*
 * Runs countdown timers keyed by an int id and tells registered TaskListeners when a timer starts,
 * ticks once a second and finishes. scheduleTimer starts a timer at once. enqueue instead parks
 * the request until BukaUtils.isProcessRunning reports its path, which a polling thread checks
 * every two seconds while entries wait. Only one timer per id can be active at a time. Expired
 * pending entries are removed silently, with no listener call.
 */
package cn.elvetro.manga.service;

import android.os.Build;
import android.os.ConditionVariable;
import android.os.CountDownTimer;

import cn.elvetro.manga.md.db.vip_task.VipTaskDao;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskScheduler implements SchedulerApi {
    private final List<ExpiryTimer> activeTimers;
    private final List<TaskListener> listeners;
    private final List<PendingDownload> pendingDownloads;
    private PendingPoller pollThread;
    private VipTaskDao vipTaskDao;

    /**
     * Counts down size milliseconds with one-second ticks. The same size value is passed to
     * listeners as the duration.
     */
    private class ExpiryTimer extends CountDownTimer {
        private int id;
        private String path;
        private long size;

        public ExpiryTimer(int i, String str, long j) {
            super(j, 1000L);
            this.id = i;
            this.path = str;
            this.size = j;
        }

        @Override
        public void onFinish() {
            // Listeners receive code 0 on API 24 and later, or when the path's process is running;
            // in those cases the stored task is removed first. Otherwise they receive 1 and the
            // task record is kept. The timer leaves activeTimers before listeners are notified, so
            // the same id can be scheduled again from onTimerFinish.
            boolean z;
            if (Build.VERSION.SDK_INT >= 24 || BukaUtils.isProcessRunning(this.path)) {
                TaskScheduler.this.vipTaskDao.removeTask(this.id);
                z = false;
            } else {
                z = true;
            }
            synchronized (TaskScheduler.this.activeTimers) {
                TaskScheduler.this.activeTimers.remove(this);
            }
            TaskScheduler.notifyFinish(TaskScheduler.this, this.id, this.size, z ? 1 : 0);
        }

        @Override
        public void onTick(long j) {
            TaskScheduler.notifyTick(TaskScheduler.this, this.id, j, this.size);
        }
    }

    private class PendingDownload {
        /**
         * Set when enqueue adds the entry. Its timer is built at that point but started only by
         * checkPending.
         */
        long createdAt;
        int id;
        String path;
        long size;
        ExpiryTimer timer;

        public PendingDownload(int i, String str, long j) {
            this.id = i;
            this.path = str;
            this.size = j;
            this.createdAt = System.currentTimeMillis();
            this.timer = new ExpiryTimer(i, str, j);
        }
    }

    private class PendingPoller extends Thread {
        private ConditionVariable wakeSignal = new ConditionVariable();

        PendingPoller() {
        }

        public void stopPolling() {
            interrupt();
            this.wakeSignal.open();
        }

        public void wake() {
            this.wakeSignal.open();
        }

        @Override
        public void run() {
            // The list is checked only after close, so an entry added while checkPending ran still
            // leads to a two-second wait instead of an indefinite block.
            while (!isInterrupted()) {
                TaskScheduler.checkPending(TaskScheduler.this);
                this.wakeSignal.close();
                if (TaskScheduler.this.pendingDownloads.isEmpty()) {
                    this.wakeSignal.block();
                } else {
                    this.wakeSignal.block(2000L);
                }
            }
        }
    }

    public TaskScheduler() {
        VipTaskDao vipTaskDao = new VipTaskDao();
        this.vipTaskDao = vipTaskDao;
        this.pendingDownloads = new ArrayList();
        this.activeTimers = new ArrayList();
        this.listeners = new ArrayList();
        this.pollThread = new PendingPoller();
    }

    /**
     * Listeners are called while their list's lock is held, so addListener and removeListener on
     * other threads wait until the callbacks return.
     */
    static void notifyTick(TaskScheduler taskScheduler, int i, long j, long j2) {
        synchronized (taskScheduler.listeners) {
            for (TaskListener taskListener : taskScheduler.listeners) {
                taskListener.onTimerTick(i, j, j2);
            }
        }
    }

    static void notifyFinish(TaskScheduler taskScheduler, int i, long j, int i2) {
        synchronized (taskScheduler.listeners) {
            for (TaskListener taskListener : taskScheduler.listeners) {
                taskListener.onTimerFinish(i, j, i2);
            }
        }
    }

    // pending entries start their timer once ready and are dropped after five minutes
    static void checkPending(TaskScheduler taskScheduler) {
        // This iterates pendingDownloads under the same lock that enqueue uses.
        synchronized (taskScheduler.pendingDownloads) {
            Iterator<PendingDownload> it = taskScheduler.pendingDownloads.iterator();
            while (it.hasNext()) {
                PendingDownload next = it.next();
                if (BukaUtils.isProcessRunning(next.path)) {
                    taskScheduler.vipTaskDao.removeTask(next.id);
                    // The task record is removed before the timer starts, just as
                    // ExpiryTimer.onFinish does on its ready path.
                    taskScheduler.startTimer(next.timer, next.id, next.size);
                    it.remove();
                } else if (Math.abs(System.currentTimeMillis() - next.createdAt) >= 300000) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Does nothing when a timer with the same id is already active, so a repeat request neither
     * restarts the timer nor notifies listeners. Listeners get onTimerStart with the duration j
     * before the timer is added to activeTimers.
     */
    private void startTimer(ExpiryTimer expiryTimer, int i, long j) {
        boolean z;
        List<ExpiryTimer> list = this.activeTimers;
        synchronized (list) {
            Iterator<ExpiryTimer> it = this.activeTimers.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (it.next().id == i) {
                        z = true;
                        break;
                    }
                } else {
                    z = false;
                    break;
                }
            }
        }
        if (z) {
            return;
        }
        expiryTimer.start();
        synchronized (this.listeners) {
            for (TaskListener taskListener : this.listeners) {
                taskListener.onTimerStart(i, j);
            }
        }
        synchronized (this.activeTimers) {
            this.activeTimers.add(expiryTimer);
        }
    }

    public void addListener(TaskListener taskListener) {
        synchronized (this.listeners) {
            this.listeners.add(taskListener);
        }
    }

    public void scheduleTimer(int i, String str, long j) {
        startTimer(new ExpiryTimer(i, str, j), i, j);
    }

    /**
     * CountDownTimer.cancel stops later ticks and the finish call, so cancelled timers never
     * produce onTimerFinish. Pending entries are not cleared.
     */
    public void cancelAll() {
        synchronized (this.activeTimers) {
            for (ExpiryTimer expiryTimer : this.activeTimers) {
                expiryTimer.cancel();
            }
            this.activeTimers.clear();
        }
        this.pollThread.stopPolling();
    }

    /**
     * A request for an id that is already pending is ignored. wake makes the poller check at once.
     * The poller thread is created in the constructor but started only here, by the first enqueue
     * that finds it still in state NEW.
     */
    public void enqueue(int i, String str, long j) {
        boolean z;
        List<PendingDownload> list = this.pendingDownloads;
        synchronized (list) {
            Iterator<PendingDownload> it = this.pendingDownloads.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (it.next().id == i) {
                        z = true;
                        break;
                    }
                } else {
                    z = false;
                    break;
                }
            }
        }
        if (z) {
            return;
        }
        synchronized (this.pendingDownloads) {
            this.pendingDownloads.add(new PendingDownload(i, str, j));
        }
        this.pollThread.wake();
        if (this.pollThread.getState() == Thread.State.NEW) {
            this.pollThread.start();
        }
    }

    public void removeListener(TaskListener taskListener) {
        synchronized (this.listeners) {
            this.listeners.remove(taskListener);
        }
    }
}
