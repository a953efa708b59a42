/*
 * Reports a "system_notice" stat event with id, action and ref codes, each converted to a decimal
 * string.
 */
package app.stat.event;

public class SystemNoticeEvent extends StatEvent  {
    public SystemNoticeEvent(int id, int action, int ref) {
        addParam("id", String.valueOf(id));
        addParam("action", String.valueOf(action));
        addParam("ref", String.valueOf(ref));
    }

    @Override
    public String getEventName() {
        return "system_notice";
    }
}
