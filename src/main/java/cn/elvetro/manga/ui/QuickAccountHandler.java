package cn.elvetro.manga.ui;

/**
 * Account login through Weibo.
 */
public class QuickAccountHandler extends ThirdPartyAccountHandler {

    public QuickAccountHandler() {
        super(new WeiboLoginHelper(), "weibo");
    }
}
