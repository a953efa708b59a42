/*
 * Binder callback base whose empty final onAutoLoginCode means subclasses can never receive codes.
 */
package sdk.meizu.auth.callback;

import android.os.RemoteException;

import sdk.meizu.auth.IAuthCallback;

public abstract class AbstractAuthCallback extends IAuthCallback.Stub {
	@Override
    final public void onAutoLoginCode(String code) throws RemoteException {
        
    }
}
