/*
 * Route to a shop item: class id 2 opens the comic show screen and class id 4 opens the physical
 * goods screen. The arg holds a class id and a goods id separated by a comma, in either order.
 */
package app.route;

import android.text.TextUtils;

import cn.elvetro.manga.download.activity.ActivityComicShow;
import cn.elvetro.manga.download.activity.ActivityPhysicalGoods;
import cn.elvetro.manga.md.model.json.JsonMap;

public class ShopRoute extends IntentRoute {
    private int clsId = 0;
    private int goodsId = 0;

    public ShopRoute(String arg, JsonMap extras) {
        super(arg, extras);

        // Without a comma both ids stay 0 and canOpen fails.
        if (TextUtils.isEmpty(arg) || !arg.contains(",")) {
            return;
        }

        String[] args = arg.split(",");
        try {
            clsId = Integer.valueOf(args[0]);
            goodsId = Integer.valueOf(args[1]);
        } catch (NumberFormatException e) {
            // A non-numeric value leaves an id at 0, so canOpen fails.
            e.printStackTrace();
        }

        // the class id may come second; swap when the second value is a known class id
        boolean fixup = (goodsId == 2 || goodsId == 4);

        if (fixup) {
            clsId = Integer.valueOf(args[1]);
            goodsId = Integer.valueOf(args[0]);
        }

        // Only class ids 2 and 4 are accepted. E.g. "4,15" keeps class 4 and goods 15, "15,2" is
        // swapped to class 2 and goods 15, and "3,15" resets the class to 0.
        if (clsId == 2 || clsId == 4) {
            intent.putExtra("key_clsid", clsId);
            intent.putExtra("key_gid", goodsId);

            if (extras != null) {
                int refer = extras.getInt("refer", 0);
                intent.putExtra("ref", refer);
                String param = extras.getString("refer_param", "");
                intent.putExtra("ref_param", param);
            }
        } else {
            clsId = 0;
        }
    }

    @Override
    protected Class<?> getTargetClass() {
        // A class id of 0 also maps to the goods screen, but canOpen rejects it first.
        return clsId == 2 ? ActivityComicShow.class : ActivityPhysicalGoods.class;
    }

    @Override
    public boolean canOpen() {
        return clsId > 0 && goodsId > 0;
    }
}
