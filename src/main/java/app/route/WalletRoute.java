/*
 * Route to the wallet screen, opened only when the user's login is valid and
 * VersionType.isFormalVersion() is false.
 */
package app.route;

import cn.elvetro.manga.download.activity.ActivityBukaWallet;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.JsonMap;

public class WalletRoute extends IntentRoute {
    public WalletRoute(String arg, JsonMap extras) {
        super(arg, extras);
    }

    @Override
    protected Class<?> getTargetClass() {
        return ActivityBukaWallet.class;
    }

    @Override
    public boolean canOpen() {
        return UserManager.getInstance().isLoginValid() && !VersionType.isFormalVersion();
    }
}
