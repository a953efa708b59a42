package cn.elvetro.manga.logic;

import cn.elvetro.manga.ui.R;

/**
 * Name and icon of each share channel, by oauth type (2 Weibo, 3 QQ, 5 WeChat).
 */
public class ShareChannelResources {
    public static final int[] names = {
            R.string.account, R.string.account, R.string.account_label_weibo,
            R.string.account_label_qq, R.string.account, R.string.account_label_weixin};

    public static final int[] icons = {
            R.drawable.ic_share_default, R.drawable.ic_share_default, R.drawable.ic_share_weibo,
            R.drawable.ic_share_qq, R.drawable.ic_share_default, R.drawable.ic_share_weixin};
}
