package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * The area the signed-in user gave in their profile.
 */
public class LocationManager {
    private static LocationManager instance = new LocationManager();

    public static LocationManager getInstance() {
        return instance;
    }

    public String getLocation(Context context) {
        return UserManager.getInstance().getUser().getBannerUrl();
    }
}
