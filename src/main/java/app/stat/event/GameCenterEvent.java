/*
 * Reports a "game_center" stat event with group type and index, control type and parameter, and
 * app id; integers go out as decimal strings, ctrl_param unchanged.
 */
package app.stat.event;

public class GameCenterEvent extends StatEvent {
    public GameCenterEvent(int group_type, int group_index, int ctrl_type, String ctrl_param, int app_id) {
        addParam("group_type", Integer.toString(group_type));
        addParam("group_index", Integer.toString(group_index));
        addParam("ctrl_type", Integer.toString(ctrl_type));
        addParam("ctrl_param", ctrl_param);
        addParam("app_id", Integer.toString(app_id));
    }

    @Override
    public String getEventName() {
        return "game_center";
    }
}
