/*
 * Base of every stat event: subclasses fill an ordered parameter list in their constructors and
 * supply the event name, and send hands both to the StatsReporter singleton.
 */
package app.stat.event;

import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;

import java.util.ArrayList;
import java.util.List;

public abstract class StatEvent {
    /**
     * Keeps insertion order; adding a name twice gives two entries rather than replacing the
     * first.
     */
    private List<NamedValue> params = new ArrayList<>();

    public abstract String getEventName();

    protected void addIntParam(String name, int value) {
        params.add(new KeyValuePair(name, Integer.toString(value)));
    }

    protected void addParam(String name, String value) {
        params.add(new KeyValuePair(name,value));
    }

    public void send() {
        StatsReporter.getInstance().addEvent(getEventName(), params, 0);
    }
}
