package cn.elvetro.manga.logic;

import cn.elvetro.manga.ui.R;

/**
 * The name of a login type (UserManager's oauth type: 2 Weibo, 3 QQ, 5 WeChat), 0 for a type
 * without one.
 */
public class AccountTypeInfo {
    public static int getNameRes(int accountType) {
        switch (accountType) {
            case 2:
                return R.string.account_label_weibo;
            case 3:
                return R.string.account_label_qq;
            case 5:
                return R.string.account_label_weixin;
            default:
                return 0;
        }
    }
}
