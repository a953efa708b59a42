/*
 * Route to the category grid, which opens the HD screen in the formal version and the regular one
 * otherwise. The arg is split on commas into a function number, a parameter and an optional title.
 */
package app.route;

import android.text.TextUtils;

import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.ui.ActivityCategory;
import cn.elvetro.manga.ui.hd.HDActivityMangaCategoryGrid;

/**
 * arg must be "func,param[,title]"; without a comma or a numeric func the route is invalid.
 */
public class CategoryGridRoute extends IntentRoute {
    /**
     * Cleared when the arg is empty or lacks a comma, or when func is not numeric; canOpen returns
     * it.
     */
    private boolean valid = true;

    public CategoryGridRoute(String arg, JsonMap extras) {
        super(arg, extras);

        if (this.arg == null || this.arg.equals("")
                || !this.arg.contains(",")) {
            valid = false;
        } else {
            boolean formal = VersionType.isFormalVersion();

            int function = 0;
            String value = null;
            String title = null;

            String[] args = this.arg.split(",");
            // Title order: a non-empty third part, else the extras title, else the parameter; with
            // no third part and no extras the title stays null. E.g. "3,abc" with extras lacking a
            // title gives func 3, param abc and title abc.
            if (args.length >= 3 && !TextUtils.isEmpty(args[2])) {
                title = args[2];
            } else if (this.extras != null) {
                title = this.extras.getString("title", null);
                if (TextUtils.isEmpty(title)) {
                    title = args[1];
                }
            }
            try {
                function = Integer.valueOf(args[0]);
            } catch (NumberFormatException e) {
                // A non-numeric func makes the route invalid, as a missing one does.
                e.printStackTrace();
                valid = false;
            }
            // These extras are written even when func failed to parse, in which case func is 0.
            intent.putExtra("func", function);
            value = args[1];
            intent.putExtra("param", value);
            intent.putExtra("title", title);
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        return VersionType.isFormalVersion() ? HDActivityMangaCategoryGrid.class : ActivityCategory.class;
    }

    @Override
    public boolean canOpen() {
        return valid;
    }
}
