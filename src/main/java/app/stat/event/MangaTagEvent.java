/*
 * Reports a "manga_tag" stat event; the name argument is sent under key "tag", after the mid.
 */
package app.stat.event;

public class MangaTagEvent extends StatEvent {
    public MangaTagEvent(int mid, String name) {
        addParam("mid", Integer.toString(mid));
        addParam("tag", name);
    }

    @Override
    public String getEventName(){
        return "manga_tag";
    }
}
