// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl.impl;

import android.os.RemoteException;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;

// The calls the future's binder stub hands on.
public abstract class ParcelableFutureImpl extends ParcelableFuture.ParcelableFutureStub {
    public abstract boolean cancel(boolean mayInterrupt) throws RemoteException;

    public abstract NetworkResponse get(long timeout) throws RemoteException;

    public abstract boolean isCancelled() throws RemoteException;

    public abstract boolean isDone() throws RemoteException;
}
