/*
 * Server side of a remote future for a network response. Codes 1 to 4 map to cancel, isCancelled,
 * isDone and a get with a timeout on the implementation. Booleans cross the binder as ints, 1 for
 * true and 0 for false. The response is preceded by a presence flag so that a null result can be
 * sent.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import anetwork.channel.aidl.impl.ParcelableFutureImpl;

public interface ParcelableFuture extends IInterface {

   abstract static class ParcelableFutureStub extends Binder implements ParcelableFuture {

      public ParcelableFutureStub() {
         this.attachInterface(this, "anetwork.channel.aidl.ParcelableFuture");
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if(code != 1) {
            if(code != 2) {
               if(code != 3) {
                  if(code != 4) {
                     if(code != 1598968902) {
                        return super.onTransact(code, data, reply, flags);
                     } else {
                        reply.writeString("anetwork.channel.aidl.ParcelableFuture");
                        return true;
                     }
                  } else {
                     data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
                     // The timeout arrives as a long and is passed unchanged to the
                     // implementation's get.
                     long timeout = data.readLong();
                     NetworkResponse response = ((ParcelableFutureImpl)this).get(timeout);
                     reply.writeNoException();
                     // Presence flag: 1 followed by the response's fields, or a lone 0 for null.
                     // Flag 1 passed to writeToParcel marks the object as a return value.
                     if(response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                     } else {
                        reply.writeInt(0);
                     }

                     return true;
                  }
               } else {
                  data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
                  boolean done = ((ParcelableFutureImpl)this).isDone();
                  reply.writeNoException();
                  reply.writeInt(done?1:0);
                  return true;
               }
            } else {
               data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
               boolean cancelled = ((ParcelableFutureImpl)this).isCancelled();
               reply.writeNoException();
               reply.writeInt(cancelled?1:0);
               return true;
            }
         } else {
            data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
            boolean mayInterrupt;
            // Any nonzero int from the caller becomes true, so 1, 2 or -1 all allow interruption.
            if(data.readInt() != 0) {
               mayInterrupt = true;
            } else {
               mayInterrupt = false;
            }

            boolean result = ((ParcelableFutureImpl)this).cancel(mayInterrupt);
            reply.writeNoException();
            reply.writeInt(result?1:0);
            return true;
         }
      }
   }
}
