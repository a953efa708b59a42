package cn.elvetro.manga.logic;

import app.support2.DeviceIdUtil;

/**
 * The device id shown on the about page.
 */
public class AccountHelper {
    private static AccountHelper instance = new AccountHelper();

    public static AccountHelper getInstance() {
        return instance;
    }

    public static String getUuid() {
        return DeviceIdUtil.getDeviceId();
    }
}
