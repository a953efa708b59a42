// Stand-in for the Meizu account sign-in SDK (sdk.meizu.auth): there is no Meizu account or sign-in server here.
package sdk.meizu.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

// The sign-in result callback; it is only ever called in this process.
public interface IAuthCallback extends IInterface {
    void onAutoLoginCode(String code) throws RemoteException;

    void onError(OAuthError error) throws RemoteException;

    void onGetToken(OAuthToken token) throws RemoteException;

    abstract class Stub extends Binder implements IAuthCallback {
        private static final String DESCRIPTOR = "sdk.meizu.auth.IAuthCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAuthCallback asInterface(IBinder binder) {
            return binder == null ? null : (IAuthCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
