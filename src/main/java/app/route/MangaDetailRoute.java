/*
 * Route to a manga's detail screen, the HD one in the formal build, passing the parsed id and the
 * referrer fields.
 */
package app.route;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.ui.hd.HDActivityMangaDetail;

/**
 * Manga detail; a null or non-numeric arg gives id 0, which still opens.
 */
public class MangaDetailRoute extends IntentRoute {
    public MangaDetailRoute(String arg, JsonMap extras) {
        super(arg, extras);

        // Missing extras are replaced by an empty map, so the lookups below give refer 0 and an
        // empty param.
        if (this.extras == null) {
            this.extras = new JsonMap();
        }

        int mangaId = 0;

        if (arg != null) {
            try {
                mangaId = Integer.valueOf(arg);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        int refer = this.extras.getInt("refer", 0);
        String param = this.extras.getString("refer_param", "");

        // The id is written under both mangaId and mid, so the target screen can read either key.
        intent.putExtra("mangaId", mangaId);
        intent.putExtra("mid", mangaId);
        intent.putExtra("ref", refer);
        intent.putExtra("ref_param", param);
    }

    @Override
    protected Class<?> getTargetClass() {
        return VersionType.isFormalVersion() ? HDActivityMangaDetail.class : ActivityMangaDetail.class;
    }

    @Override
    public boolean canOpen() {
        return true;
    }
}
