/*
 * Reports an "activity" stat event with a name and its duration as a decimal string.
 */
package app.stat.event;

public class ActivityEvent extends StatEvent {
    public ActivityEvent(String name, long duration) {
        addParam("name", name);
        addParam("duration", Long.toString(duration));
    }

    @Override
    public String getEventName() {
        return "activity";
    }
}
