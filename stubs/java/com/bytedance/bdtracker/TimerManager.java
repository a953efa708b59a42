// Stand-in for the one-click login SDK's internals, kept under com.bytedance.bdtracker as the app names them: there is no operator sign-in here.
package com.bytedance.bdtracker;

// No timer is ever started, so there is none to stop.
public class TimerManager {
    private static final TimerManager INSTANCE = new TimerManager();

    public static TimerManager getInstance() {
        return INSTANCE;
    }

    public void stopTimer(String requestId) {
    }
}
