/*
 * Exposes two asynchronous send entry points on a service stub. Each wraps the incoming request in
 * a j_2 context built with retryCount, pairs it with an i_2 around a listener and starts a
 * UnifiedRequestTask. U returns the task's future wrapped in b_2. Y instead builds a connection
 * object fed by an e_2 listener, attaches the wrapped future to it and returns that connection.
 * Any exception during setup is logged and rethrown as a RemoteException.
 */
package app.network.unified;

import android.content.Context;
import android.os.RemoteException;

import anet.channel.util.ALog;

import anetwork.channel.aidl.Connection;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.n;
import anetwork.channel.aidl.o.b_2;
import anetwork.channel.aidl.o.e_2;
import anetwork.channel.entity.i_2;
import anetwork.channel.entity.j_2;

import net.taltarex.NetworkSdkSettings;

import java.util.concurrent.Future;

/**
 * ANetwork service stub implementation for the network request.
 */
public abstract class UnifiedNetworkDelegate extends n {
    /**
     * Passed to each j_2 built here; subclasses can change it before sending.
     */
    protected int retryCount = 1;

    public UnifiedNetworkDelegate(Context context) {
        // Settings are initialized once per delegate, before any request can be sent.
        NetworkSdkSettings.initialize(context);
    }
	public ParcelableFuture U(ParcelableRequest request,
    		ParcelableNetworkListener listener) throws RemoteException {
        try {
            j_2 requestContext = new j_2(request, retryCount);

            UnifiedRequestTask task = new UnifiedRequestTask(requestContext,
                    new i_2(listener, requestContext));

            Future future = task.execute();
            return new b_2(future);
        } catch (Exception e) {
            ALog.e("anet.UnifiedNetworkDelegate", "asyncSend failed", request.l(), e);
            // Only the message reaches the caller; the cause and stack trace stay in the log.
            throw new RemoteException(e.getMessage());
        }
	}

    /**
     * Sends the request asynchronously and returns a connection to it.
     */
    public Connection Y(ParcelableRequest request) throws RemoteException {
        try {
            j_2 requestContext = new j_2(request, retryCount);

            anetwork.channel.aidl.o.a conn = new anetwork.channel.aidl.o.a(requestContext);
            e_2 listener = new e_2(conn, null, null);

            UnifiedRequestTask task = new UnifiedRequestTask(requestContext,
                    new i_2(listener, requestContext));

            Future future = task.execute();
            // The connection gets its future only after execute() has started the task, because
            // execute() is what produces it.
            conn.D0(new b_2(future));
            return conn;
        } catch (Exception e) {
            ALog.e("anet.UnifiedNetworkDelegate", "asyncSend failed", request.l(), e);
            throw new RemoteException(e.getMessage());
        }
    }

}
