/*
 * Route to the app category screen, taking the category id from the first comma-separated part of
 * the arg.
 */
package app.route;

import android.text.TextUtils;

import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.ui.ActivityAppCategory;

public class CategoryRoute extends IntentRoute {
    private int categoryId = 0;

    public CategoryRoute(String arg, JsonMap extras) {
        super(arg, extras);

        if (TextUtils.isEmpty(arg)) {
            return;
        }

        // Only the first part is used; e.g. "7,foo" gives id 7, and an arg without a comma is
        // parsed whole.
        String[] args = arg.split(",");
        try {
            categoryId = Integer.valueOf(args[0]);
            intent.putExtra("clsid", categoryId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityAppCategory.class;
    }

    @Override
    public boolean canOpen() {
        // An empty or non-numeric arg leaves the id at 0, so the route refuses to open.
        return categoryId > 0;
    }
}
