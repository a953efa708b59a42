// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

// A network implementation handed out by the network service; it lives in this process.
public abstract class RemoteNetwork extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
