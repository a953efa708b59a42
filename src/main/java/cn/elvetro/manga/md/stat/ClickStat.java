package cn.elvetro.manga.md.stat;

import app.stat.event.StatEvent;

/**
 * A tap on a recommendation: where (1 a section cell, 2 the top picture row), the section's name
 * and the item's type and id.
 */
public class ClickStat extends StatEvent {

    public ClickStat(int position, String groupName, int type, String id) {
        addIntParam("position", position);
        addParam("group", groupName == null ? "" : groupName);
        addIntParam("type", type);
        addParam("id", id);
    }

    @Override
    public String getEventName() {
        return "recom_click";
    }

    public void report() {
        send();
    }
}
