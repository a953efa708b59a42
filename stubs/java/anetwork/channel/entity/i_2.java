// Stand-in for the Alibaba network SDK's request callback (anetwork.channel.entity, names as the app uses them).
package anetwork.channel.entity;

import android.os.RemoteException;

import anet.channel.util.ALog;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.ParcelableNetworkListener;

import net.dallavan.Task;

import java.util.concurrent.CountDownLatch;

// The request's task as the interceptors see it: j() hands the finish event to the client's listener
// and then releases whoever waits in finished.
public class i_2 implements Task {
    public final CountDownLatch finished = new CountDownLatch(1);
    private final ParcelableNetworkListener listener;
    private String seq;

    public i_2(ParcelableNetworkListener listener, j_2 context) {
        this.listener = listener;
    }

    public void l(String seq) {
        this.seq = seq;
    }

    public void j(DefaultFinishEvent event) {
        try {
            listener.onFinish(event);
        } catch (RemoteException e) {
            ALog.e("anet.Callback", "onFinish failed", seq, e);
        }
        finished.countDown();
    }
}
