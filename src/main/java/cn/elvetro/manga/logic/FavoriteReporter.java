package cn.elvetro.manga.logic;

import java.util.ArrayList;
import java.util.List;

import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

/**
 * Adding (1) or removing (2) a favourite, with where it was done from, as a statistics event.
 */
public class FavoriteReporter {
    public static void report(int mangaId, int action, int referType, String referParam) {
        List<NamedValue> params = new ArrayList<NamedValue>();
        params.add(new KeyValuePair("mid", Integer.toString(mangaId)));
        params.add(new KeyValuePair("action", Integer.toString(action)));
        params.add(new KeyValuePair("refer", Integer.toString(referType)));
        params.add(new KeyValuePair("referparam", referParam));
        StatsReporter.getInstance().addEvent("favorite", params, 0);
    }
}
