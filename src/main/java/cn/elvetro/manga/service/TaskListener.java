package cn.elvetro.manga.service;

/**
 * Listener of TaskScheduler's task timers.
 */
public interface TaskListener {
    void onTimerStart(int taskId, long millis);

    void onTimerTick(int taskId, long remainingMillis, long timestamp);

    void onTimerFinish(int taskId, long timestamp, int errCode);
}
