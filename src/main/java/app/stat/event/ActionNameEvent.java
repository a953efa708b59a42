/*
 * Reports an "action_name" stat event carrying the target uid, action code and referrer code, each
 * converted to a decimal string.
 */
package app.stat.event;

public class ActionNameEvent extends StatEvent {
    public ActionNameEvent(int target_uid, int action, int refer) {
        addParam("target_uid", Integer.toString(target_uid));
        addParam("action", Integer.toString(action));
        addParam("refer", Integer.toString(refer));
    }

    @Override
    public String getEventName(){
        return "action_name";
    }
}
