/*
 * Reports a "click_notification" stat event with the description, platform code and one param
 * picked by priority; a null desc becomes "null" via String.valueOf.
 */
package app.stat.event;

public class ClickNotificationEvent extends StatEvent {
    public ClickNotificationEvent(String desc, int mid, int plt, int ctrlType, int ctrlId, int tagId, String tag) {
        String ctrlParam = ctrlType + "-" + ctrlId;
        String tagParam = tagId + "-" + tag;
        String midParam = String.valueOf(mid);
        // ctrlType > 0 wins, e.g. 3 and 12 give "3-12"; otherwise tagId > 0 gives e.g. "5-news";
        // otherwise the mid alone.
        String param = (ctrlType > 0 ? ctrlParam : (tagId > 0 ? tagParam : midParam));
        addParam("description", String.valueOf(desc));
        addParam("param", param);
        addParam("plt", String.valueOf(plt));
    }

    @Override
    public String getEventName() {
        return "click_notification";
    }
}
