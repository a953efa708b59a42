/*
 * Reports a "user_guide" stat event with the gender code and the tags joined by commas, e.g.
 * ["a","b"] becomes "a,b".
 */
package app.stat.event;

import android.text.TextUtils;

import java.util.List;

public class UserGuideEvent extends StatEvent {
    public UserGuideEvent(int gender, List<String> tags) {
        addIntParam("gender", gender);
        addParam("tags", TextUtils.join(",", tags));
    }

    @Override
    public String getEventName() {
        return "user_guide";
    }
}
