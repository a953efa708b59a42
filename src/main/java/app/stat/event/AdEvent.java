/*
 * Reports an "ad" stat event; the ctrl_params argument goes out under key "ctrl_param", next to
 * integer id, type, ctrl_type and action.
 */
package app.stat.event;

public class AdEvent extends StatEvent {
    public AdEvent(int id, int type, int ctrl_type, String ctrl_params, int action) {
        addIntParam("id", id);
        addIntParam("type", type);
        addIntParam("ctrl_type", ctrl_type);
        addParam("ctrl_param", ctrl_params);
        addIntParam("action", action);
    }

    @Override
    public String getEventName() {
        return "ad";
    }
}
