/*
 * Reports a "main_recommend" stat event with five integer parameters, group, item, personal type,
 * source type and page, added in that order as decimal strings.
 */
package app.stat.event;

public class MainRecommendEvent extends StatEvent {
    public MainRecommendEvent(int group_id, int item_id, int personal_type, int source_type, int page) {

        addIntParam("group_id", group_id);
        addIntParam("item_id", item_id);
        addIntParam("personal_type", personal_type);
        addIntParam("source_type", source_type);
        addIntParam("page", page);
    }

    @Override
    public String getEventName() {
        return "main_recommend";
    }
}
