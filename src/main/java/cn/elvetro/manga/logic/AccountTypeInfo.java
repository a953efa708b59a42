package cn.elvetro.manga.logic;

import cn.elvetro.manga.ui.R;

/**
 * The name of a login type (UserManager's oauth type), 0 for a type without one.
 */
public class AccountTypeInfo {
    public static int getNameRes(int accountType) {
        switch (accountType) {
            case 2:
                return R.string.account_label_phone;
            case 3:
                return R.string.account_label_qq;
            case 4:
                return R.string.account_label_weibo;
            case 5:
                return R.string.account_label_weixin;
            default:
                return 0;
        }
    }
}
