/*
 * Reports a "main_recommend_show" stat event with type, group id and index, and the item argument
 * sent under the key "item_id".
 */
package app.stat.event;

public class MainRecommendShowEvent extends StatEvent {
    public MainRecommendShowEvent(int type, int group_id, int item, int index) {
        addIntParam("type", type);
        addIntParam("group_id", group_id);
        addIntParam("item_id", item);
        addIntParam("index", index);
    }

    @Override
    public String getEventName() {
        return "main_recommend_show";
    }
}
