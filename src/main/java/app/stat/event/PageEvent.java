/*
 * Reports a "page" stat event with a name and duration, built the same way as ActivityEvent.
 */
package app.stat.event;

public class PageEvent extends StatEvent {
    public PageEvent(String name, long duration) {
        addParam("name", name);
        addParam("duration", Long.toString(duration));
    }

    @Override
    public String getEventName() {
        return "page";
    }
}
