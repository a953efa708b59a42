// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl.o;

import android.os.Handler;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableInputStream;
import anetwork.channel.aidl.impl.ParcelableNetworkListenerImpl;

// The listener of a connection's request: it hands the finish event to the connection, in the calling
// thread (the handler and the context are not used); the connection reads headers and body from it.
public class e_2 extends ParcelableNetworkListenerImpl {
    private final a connection;

    public e_2(a connection, Handler handler, Object context) {
        this.connection = connection;
    }

    @Override
    public byte getStatusCode() {
        return 0;
    }

    @Override
    public boolean onResponseHeader(int responseCode, ParcelableHeader header) {
        return false;
    }

    @Override
    public void onFinish(DefaultFinishEvent event) {
        connection.onFinish(event);
    }

    @Override
    public void onProgress(DefaultProgressEvent event) {
    }

    @Override
    public void setInputStream(ParcelableInputStream inputStream) {
    }
}
