// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl.o;

import android.os.RemoteException;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.impl.ParcelableFutureImpl;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

// A request's future handed to a client: get(timeout) waits up to timeout ms for the response.
public class b_2 extends ParcelableFutureImpl {
    private final Future future;

    public b_2(Future future) {
        this.future = future;
    }

    @Override
    public boolean cancel(boolean mayInterrupt) {
        return future.cancel(mayInterrupt);
    }

    @Override
    public NetworkResponse get(long timeout) throws RemoteException {
        try {
            return (NetworkResponse) future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }
}
