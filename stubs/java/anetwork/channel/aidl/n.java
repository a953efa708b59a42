// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl;

// The base of the network implementations the service hands out.
public abstract class n extends RemoteNetwork {
}
