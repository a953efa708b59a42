/*
 * Binder stub through which another process asks for a network service by integer type. Code 1
 * reads the type and looks it up in the services array held by the owning network service. A
 * missing entry is created and stored on first request, and the result is returned as a strong
 * binder. Because the entry stays in the shared array, later requests for the same type get the
 * same object.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import net.taltarex.EnvSettings;
import net.ixvito.ServiceContext;

public interface IRemoteNetworkGetter extends IInterface {
   abstract static class IRemoteNetworkGetterStub extends Binder implements IRemoteNetworkGetter {
      public IRemoteNetworkGetterStub() {
         this.attachInterface(this, "anetwork.channel.aidl.IRemoteNetworkGetter");
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if(code != 1) {
            if(code != 1598968902) {
               return super.onTransact(code, data, reply, flags);
            } else {
               reply.writeString("anetwork.channel.aidl.IRemoteNetworkGetter");
               return true;
            }
         } else {
            data.enforceInterface("anetwork.channel.aidl.IRemoteNetworkGetter");
            int type = data.readInt();
            // The cast requires this stub to be a RemoteNetworkGetterImpl, whose service supplies
            // both the array and the context for new entries.
            RemoteNetworkGetterImpl getter = (RemoteNetworkGetterImpl)this;
            RemoteNetwork network = null;
            // Types outside the array get a null binder. For example, -1, or a type equal to the
            // array length, falls through with network still null.
            if(type >= 0 && type < getter.service.services.length) {
               // created lazily; type 1 uses its own implementation
               if(getter.service.services[type] == null) {
                  if(type != 1) {
                     getter.service.services[type] = new EnvSettings(getter.service.context);
                  } else {
                     getter.service.services[type] = new ServiceContext(getter.service.context);
                  }
               }

               network = getter.service.services[type];
            }
            reply.writeNoException();
            IBinder binder;
            if(network == null) {
               binder = null;
            } else {
               binder = network;
            }

            // A null binder tells the caller that no service exists for the requested type.
            reply.writeStrongBinder(binder);
            return true;
         }
      }
   }
}
