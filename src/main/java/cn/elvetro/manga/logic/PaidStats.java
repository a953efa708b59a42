package cn.elvetro.manga.logic;

import java.util.ArrayList;
import java.util.List;

import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

/**
 * A signed-in user's reading of a manga's newest chapter, as a statistics event.
 */
public class PaidStats {
    private static PaidStats instance = new PaidStats();

    public static PaidStats getInstance() {
        return instance;
    }

    public void report(int userId, int mangaId, int chapterId, String readTime, int action) {
        List<NamedValue> params = new ArrayList<NamedValue>();
        params.add(new KeyValuePair("mid", Integer.toString(mangaId)));
        params.add(new KeyValuePair("cid", Integer.toString(chapterId)));
        params.add(new KeyValuePair("readtime", readTime));
        params.add(new KeyValuePair("action", Integer.toString(action)));
        StatsReporter.getInstance().addEvent("paid_read", params, userId);
    }
}
