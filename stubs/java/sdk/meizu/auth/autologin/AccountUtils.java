// Stand-in for the Meizu account sign-in SDK (sdk.meizu.auth): there is no Meizu account or sign-in server here.
package sdk.meizu.auth.autologin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountUtils {
    // the Meizu account on this device, or null when there is none
    public static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.meizu.account");
        return accounts.length > 0 ? accounts[0] : null;
    }
}
