package app.route;

import android.text.TextUtils;

import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.ui.ActivityGameGift;

/**
 * arg is "x,gift" and only the second value is used; without a comma or a number the id stays 0.
 */
public class GameGiftRoute extends IntentRoute {
    private int giftId = 0;

    public GameGiftRoute(String arg, JsonMap extras) {
        super(arg, extras);

        if (TextUtils.isEmpty(arg) || !arg.contains(",")) {
            return;
        }

        String[] args = arg.split(",");
        try {
            giftId = Integer.valueOf(args[1]);
            intent.putExtra("giftid", giftId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityGameGift.class;
    }

    @Override
    public boolean canOpen() {
        return giftId > 0;
    }
}
