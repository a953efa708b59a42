/*
 * Reports an "activity_create" stat event whose single parameter is the given name.
 */
package app.stat.event;

public class ActivityCreateEvent extends StatEvent {
    public ActivityCreateEvent(String name) {
        addParam("name", name);
    }

    @Override
    public String getEventName(){
        return "activity_create";
    }
}
