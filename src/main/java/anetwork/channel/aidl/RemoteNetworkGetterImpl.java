/*
 * Concrete getter stub that keeps the network service whose services array and context answer
 * remote lookups.
 */
package anetwork.channel.aidl;

class RemoteNetworkGetterImpl extends IRemoteNetworkGetter.IRemoteNetworkGetterStub {
   final NetworkService service;

   RemoteNetworkGetterImpl(NetworkService service) {
      this.service = service;
   }
}
