package cn.elvetro.manga.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

/**
 * A click on a list item: kind, position and the list's key, as a statistics event.
 */
public class ClickStats {
    public static void report(Context context, int kind, int position, String event, String key) {
        List<NamedValue> params = new ArrayList<NamedValue>();
        params.add(new KeyValuePair("kind", Integer.toString(kind)));
        params.add(new KeyValuePair("pos", Integer.toString(position)));
        params.add(new KeyValuePair("key", key));
        StatsReporter.getInstance().addEvent(event, params, 0);
    }
}
