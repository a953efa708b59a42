package cn.elvetro.manga.logic;

import java.util.ArrayList;
import java.util.List;

import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

/**
 * Goods page and app download actions, as statistics events.
 */
public class EventLogger {
    public static void log(int goodsId, int specId, int fromType, String fromId, int action, String value) {
        List<NamedValue> params = new ArrayList<NamedValue>();
        params.add(new KeyValuePair("goods", Integer.toString(goodsId)));
        params.add(new KeyValuePair("spec", Integer.toString(specId)));
        params.add(new KeyValuePair("fromtype", Integer.toString(fromType)));
        params.add(new KeyValuePair("fromid", fromId));
        params.add(new KeyValuePair("action", Integer.toString(action)));
        params.add(new KeyValuePair("value", value));
        StatsReporter.getInstance().addEvent("goods", params, 0);
    }

    public static void logAppDownload(int appId, int action, int refer) {
        List<NamedValue> params = new ArrayList<NamedValue>();
        params.add(new KeyValuePair("appid", Integer.toString(appId)));
        params.add(new KeyValuePair("action", Integer.toString(action)));
        params.add(new KeyValuePair("refer", Integer.toString(refer)));
        StatsReporter.getInstance().addEvent("app_download", params, 0);
    }
}
