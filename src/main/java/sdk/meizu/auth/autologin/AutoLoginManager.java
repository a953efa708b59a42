/*
 * Requests an auto-login code from Android's AccountManager as an auth token of type
 * "autoLoginCode", sending the client id in the options, and passes the asynchronous result to a
 * LoginCallback. The account comes from AccountUtils, or is a placeholder when there is none.
 * Cancellation produces no callback, while a null result, a missing code key or any other
 * exception reports an error.
 */
package sdk.meizu.auth.autologin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/*
 * 该类提供请求自动登录authCode的功能
 * 基本使用方法为:
 * new AutoLoginManager(Activity, ClientId).requestAutoLoginCode(this);
 * 并实现LoginCallback的两个回调，分别表示成功和失败
*/
public class AutoLoginManager {
    private Context context;
	private String clientId;
	private static final String TAG = "c";
	
	/**
     * @param context 上下文
     * @param clientId 客户端标识，作为client_id传给账户服务
     * */
	public AutoLoginManager(Context context, String clientId) {
		this.context = context;
		this.clientId = clientId;
	}
	
	/**
     * 请求自动登录authCode
     * @param callback :回调,发生错误，调用{@link LoginCallback#onError()},成功获得则调用{@link LoginCallback#onSuccess(String)}
     * */
	public void requestAutoLoginCode(LoginCallback callback) {
        AccountManager mAccountManager = AccountManager.get(context);
        Account account = AccountUtils.getAccount(context);
        /* 没有账户时使用占位账户 */
        if (account == null) {
            // getAuthToken needs a non-null account, so a placeholder name under the same account
            // type is used instead.
            account = new Account("unknown", "com.meizu.account");
        }
        
        Bundle options = new Bundle();
        options.putString("client_id", clientId);
        // No activity and no handler are passed, so the callback runs on the main thread. If the
        // authenticator needs user input, the result holds an intent instead of the code, which
        // ends in reportError.
        mAccountManager.getAuthToken(account, "autoLoginCode", options, null,
                new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                Log.d(TAG, "receive account callback");
                try {
                    // The future is already complete here, so this does not block. It rethrows
                    // cancellation, authenticator and I/O failures.
                    Bundle result = future.getResult();
                    if (result != null) {
                        if (result.containsKey("autoLoginCode")) {
                            String code = result.getString("autoLoginCode");
                            if (callback != null) {
                            	callback.onSuccess(code);
                            }
                        } else {
                            reportError(callback);
                        }
                    } else {
                        reportError(callback);
                    }

                } catch (OperationCanceledException e) {
                    /* 用户取消，不是错误，无需回调 */
                } catch (Exception e) {
                    reportError(callback);
                }
            }
        }, null);
		
	}
	
	/** 向回调报告错误**/
    private void reportError(LoginCallback callback) {
        if (callback != null) {
            callback.onError();
        }
    }
}
