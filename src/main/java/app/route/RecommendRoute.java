/*
 * Route to the recommended-more screen for a subject id, copying the referrer fields and a title
 * from the extras.
 */
package app.route;

import android.text.TextUtils;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.download.activity.ActivityRecommendMore;
import cn.elvetro.manga.md.model.json.JsonMap;

public class RecommendRoute extends IntentRoute {
    private int subjectId = 0;

    public RecommendRoute(String arg, JsonMap extras) {
        super(arg, extras);

        // An empty arg returns before anything is added, leaving subjectId at 0.
        if (TextUtils.isEmpty(arg)) {
            return;
        }

        try {
            // A non-numeric argument leaves subjectId at 0, so the route refuses to open.
            subjectId = Integer.valueOf(arg);
            intent.putExtra("sid", subjectId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Missing keys give refer 0 and empty strings for refer_param and title.
        if (extras != null) {
            int refer = extras.getInt("refer", 0);
            intent.putExtra("refer", refer);
            String param = extras.getString("refer_param", "");
            intent.putExtra("refer_param", param);
            String title = extras.getString("title", "");
            intent.putExtra("title", title);
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityRecommendMore.class;
    }

    @Override
    public boolean canOpen() {
        // Opens only outside the formal version and with a positive id.
        return !VersionType.isFormalVersion() && subjectId > 0;
    }
}
