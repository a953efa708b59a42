/*
 * Starts one of two detail screens for a content item, chosen by its class id, and passes the item
 * ids and referral details as intent extras.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityComicShow;
import cn.elvetro.manga.download.activity.ActivityPhysicalGoods;

public class ContentLauncher {
    private Context context;

    public ContentLauncher(Context context) {
        this.context = context;
    }

    /**
     * Only clsid 2 opens the comic screen and only 4 opens the physical-goods screen; any other
     * value returns without starting anything. Both branches attach the same four extra keys:
     * key_clsid, key_gid, ref and ref_param.
     */
    public void launch(int clsid, int gid, int ref, String refParam) {
        switch (clsid) {
            case 2: {
                Intent intent = new Intent(context, ActivityComicShow.class);
                intent.putExtra("key_clsid", Integer.valueOf(clsid));
                intent.putExtra("key_gid", Integer.valueOf(gid));
                intent.putExtra("ref", ref);
                intent.putExtra("ref_param", refParam);
                context.startActivity(intent);
                break;
            }
            case 4: {
                Intent intent = new Intent(context, ActivityPhysicalGoods.class);
                intent.putExtra("key_clsid", clsid);
                intent.putExtra("key_gid", gid);
                intent.putExtra("ref", ref);
                intent.putExtra("ref_param", refParam);
                context.startActivity(intent);
                break;
            }
        }
    }
}
