// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl.impl;

import android.os.RemoteException;

import anetwork.channel.aidl.Connection;
import anetwork.channel.aidl.ParcelableInputStream;

import java.util.List;
import java.util.Map;

// The calls the connection's binder stub hands on.
public abstract class ConnectionImpl extends Connection.ConnectionStub {
    public abstract void cancel() throws RemoteException;

    public abstract String getDescription() throws RemoteException;

    public abstract Map<String, List<String>> getHeaders() throws RemoteException;

    public abstract ParcelableInputStream getInputStream() throws RemoteException;

    public abstract int getStatusCode() throws RemoteException;
}
