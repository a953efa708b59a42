package cn.elvetro.manga.logic;

import android.app.Activity;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

/**
 * How long a reading screen was open, as a statistics event when it is released.
 */
public class ReadingStats {
    private long startTime = 0;

    private String screen = "";

    public void start(Activity activity) {
        startTime = SystemClock.elapsedRealtime();
        screen = activity.getClass().getSimpleName();
    }

    public void release() {
        if (startTime == 0) {
            return;
        }
        List<NamedValue> params = new ArrayList<NamedValue>();
        params.add(new KeyValuePair("screen", screen));
        params.add(new KeyValuePair("seconds", Long.toString((SystemClock.elapsedRealtime() - startTime) / 1000)));
        StatsReporter.getInstance().addEvent("read_time", params, 0);
        startTime = 0;
    }
}
