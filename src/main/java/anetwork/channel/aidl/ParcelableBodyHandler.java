/*
 * Client side of a remote body handler. asInterface turns a binder into a handler, and the proxy
 * sends read requests (code 1) and finished checks (code 2) to the other process. Each proxy call
 * writes the interface token, transacts synchronously, rethrows any remote exception and only then
 * reads the result. Both parcels are recycled in finally blocks.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ParcelableBodyHandler extends IInterface {
   boolean isFinished() throws RemoteException;

   int read(byte[] buffer) throws RemoteException;

   abstract static class ParcelableBodyHandlerStub extends Binder implements ParcelableBodyHandler {
      public static ParcelableBodyHandler asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("anetwork.channel.aidl.ParcelableBodyHandler");
            // A binder in the same process returns its local handler directly and skips
            // marshalling. Any other binder is wrapped in a proxy.
            return (localInterface != null && localInterface instanceof ParcelableBodyHandler?(ParcelableBodyHandler)localInterface:new ParcelableBodyHandlerProxy(binder));
         }
      }

      private static class ParcelableBodyHandlerProxy implements ParcelableBodyHandler {
         private IBinder binder;

         ParcelableBodyHandlerProxy(IBinder binder) {
            this.binder = binder;
         }

         public IBinder asBinder() {
            return this.binder;
         }

         public boolean isFinished() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean finished;
            try {
               data.writeInterfaceToken("anetwork.channel.aidl.ParcelableBodyHandler");
               this.binder.transact(2, data, reply, 0);
               reply.readException();
               int result = reply.readInt();
               finished = false;
               // The boolean travels as an int, and any nonzero value means finished.
               if(result != 0) {
                  finished = true;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return finished;
         }

         public int read(byte[] buffer) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int count;
            try {
               data.writeInterfaceToken("anetwork.channel.aidl.ParcelableBodyHandler");
               // The whole buffer is sent, and the reply's array is copied back into it. The
               // caller sees the remote side's bytes in its own array, with count giving how many
               // the remote read reported.
               data.writeByteArray(buffer);
               this.binder.transact(1, data, reply, 0);
               reply.readException();
               count = reply.readInt();
               reply.readByteArray(buffer);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return count;
         }
      }
   }
}
