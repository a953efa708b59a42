package cn.elvetro.manga.logic;

import java.util.ArrayList;
import java.util.List;

import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

/**
 * A tap on a category tile, as a statistics event.
 */
public class ClickTracker {
    public static void onCategoryClick(int func, String param, int index, String title) {
        List<NamedValue> params = new ArrayList<NamedValue>();
        params.add(new KeyValuePair("func", Integer.toString(func)));
        params.add(new KeyValuePair("param", param));
        params.add(new KeyValuePair("pos", Integer.toString(index)));
        params.add(new KeyValuePair("title", title));
        StatsReporter.getInstance().addEvent("category_click", params, 0);
    }
}
