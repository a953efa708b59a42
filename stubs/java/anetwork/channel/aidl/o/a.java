// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl.o;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.ParcelableInputStream;
import anetwork.channel.aidl.impl.ConnectionImpl;
import anetwork.channel.aidl.impl.ParcelableFutureImpl;
import anetwork.channel.aidl.impl.ParcelableInputStreamImpl;
import anetwork.channel.entity.j_2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

// A connection fed by its request's finish event (through e_2); each read waits for that event, which
// the request's timeout task sends at the latest. D0 hands in the request's future, for cancel.
public class a extends ConnectionImpl {
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile DefaultFinishEvent event;
    private volatile ParcelableFutureImpl future;

    public a(j_2 context) {
    }

    public void D0(ParcelableFutureImpl future) {
        this.future = future;
    }

    void onFinish(DefaultFinishEvent event) {
        this.event = event;
        finished.countDown();
    }

    private DefaultFinishEvent waitFinish() throws RemoteException {
        try {
            finished.await();
        } catch (InterruptedException e) {
            throw new RemoteException(e.getMessage());
        }
        return event;
    }

    @Override
    public void cancel() throws RemoteException {
        future.cancel(true);
    }

    @Override
    public String getDescription() throws RemoteException {
        return waitFinish().description;
    }

    @Override
    public Map<String, List<String>> getHeaders() throws RemoteException {
        return waitFinish().response.headers;
    }

    @Override
    public ParcelableInputStream getInputStream() throws RemoteException {
        return new ParcelableInputStreamImpl(waitFinish().response.bytedata);
    }

    @Override
    public int getStatusCode() throws RemoteException {
        return waitFinish().statusCode;
    }
}
