package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * The label of a goods item's sale status: 0 on sale, 1 sold out, 2 not yet on sale, other values
 * taken off sale. clsId 0 is a ticket, which sells out as "已满".
 */
public class GoodsStatus {
    public static String getStatusLabel(Context context, int status, int clsId) {
        switch (status) {
            case 0:
                return "购买";
            case 1:
                return clsId == 0 ? "已满" : "已售罄";
            case 2:
                return "即将开售";
            default:
                return "已下架";
        }
    }
}
