package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * Makes the controller of a video player screen.
 */
public class PlayerFactory {
    public static PlayerController getInstance(Context context) {
        return new PlayerController();
    }
}
