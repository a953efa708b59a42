// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl.impl;

import anetwork.channel.aidl.ParcelableNetworkListener;

// The listener's binder stub hands its calls on to the listener's own methods.
public abstract class ParcelableNetworkListenerImpl extends ParcelableNetworkListener.ParcelableNetworkListenerStub {
}
