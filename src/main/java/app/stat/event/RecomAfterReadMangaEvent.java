/*
 * Reports a "recom_after_read_manga" stat event with mid and item_mid; String.valueOf on an int
 * gives the same decimal text as Integer.toString.
 */
package app.stat.event;

public class RecomAfterReadMangaEvent extends StatEvent {

    public RecomAfterReadMangaEvent(int mid, int itemMid) {
        addParam("mid", String.valueOf(mid));
        addParam("item_mid", String.valueOf(itemMid));
    }

    @Override
    public String getEventName() {
        return "recom_after_read_manga";
    }
}
