/*
 * Route that opens the animated manga screen, passing the parsed id and the referrer fields from
 * the extras.
 */
package app.route;

import cn.elvetro.manga.download.activity.ActivityAnimatedManga;
import cn.elvetro.manga.md.model.json.JsonMap;

/**
 * Opens an animated manga; a null or non-numeric arg gives id 0.
 */
public class AnimatedMangaRoute extends IntentRoute {
    public AnimatedMangaRoute(String arg, JsonMap extras) {
        super(arg, extras);

        // Missing extras are replaced by an empty map so the lookups below never see null; they
        // then give refer 0 and an empty param.
        if (this.extras == null) {
            this.extras = new JsonMap();
        }

        int mid = 0;

        if (arg != null) {
            try {
                mid = Integer.valueOf(arg);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        int refer = this.extras.getInt("refer", 0);
        String prefix = this.extras.getString("refer_param", "");

        intent.putExtra("mid", mid);
        intent.putExtra("ref", refer);
        intent.putExtra("ref_param", prefix);
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityAnimatedManga.class;
    }

    /**
     * Opens whatever the id, including 0.
     */
    @Override
    public boolean canOpen() {
        return true;
    }
}
