/*
 * Route to a single article's detail screen, built from a numeric article id and optional referrer
 * fields.
 */
package app.route;

import android.text.TextUtils;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.download.activity.ActivityArticleDetail;
import cn.elvetro.manga.md.model.json.JsonMap;

public class ArticleRoute extends IntentRoute {
    private int articleId = 0;

    public ArticleRoute(String arg, JsonMap extras) {
        super(arg, extras);

        // An empty arg returns before the referrer fields are added, so the intent stays bare and
        // canOpen fails.
        if (TextUtils.isEmpty(arg)) {
            return;
        }

        try {
            // A non-numeric argument leaves articleId at 0, so the route refuses to open.
            articleId = Integer.valueOf(arg);
            intent.putExtra("article_id", articleId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The referrer keys here are refer and refer_param, not the ref and ref_param names used
        // by some other routes.
        if (extras != null) {
            int refer = extras.getInt("refer", 0);
            intent.putExtra("refer", refer);
            String param = extras.getString("refer_param", "");
            intent.putExtra("refer_param", param);
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityArticleDetail.class;
    }

    @Override
    public boolean canOpen() {
        // Needs both a non-formal build and a positive id.
        return !VersionType.isFormalVersion() && articleId > 0;
    }
}
