/*
 * Reports a "main_schedule" stat event with integer day and mid parameters.
 */
package app.stat.event;

public class MainScheduleEvent extends StatEvent {
    public MainScheduleEvent(int day, int mid) {
        addIntParam("day", day);
        addIntParam("mid", mid);
    }

    @Override
    public String getEventName() {
        return "main_schedule";
    }
}
