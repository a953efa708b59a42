package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Intent;

/**
 * Authorizes the app with a share channel. A channel authorized before answers with its stored
 * token; a new authorization needs the channel's own app, which this build does not reach, so it
 * fails with code 2.
 */
public class ShareProcessor {
    private final int oauthType;

    public ShareProcessor(int oauthType) {
        this.oauthType = oauthType;
    }

    public void init() {
    }

    public void authorize(Activity activity, ShareProcessorListener listener) {
        ThirdPartyAuth auth = ThirdPartyAuth.getInstance();
        if (auth.isAuthorized(activity, oauthType)) {
            ShareResult result = new ShareResult();
            result.token = auth.getToken(activity, oauthType);
            result.secret = auth.getSecret(activity, oauthType);
            listener.onShareResult(0, result);
        } else {
            listener.onShareResult(2, null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
