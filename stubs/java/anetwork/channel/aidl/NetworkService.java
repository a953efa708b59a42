// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl;

import android.content.Context;

// What the network getter reads: the context and the networks it has handed out, by type (0 and 1).
public class NetworkService {
    Context context;
    final RemoteNetwork[] services = new RemoteNetwork[2];
}
