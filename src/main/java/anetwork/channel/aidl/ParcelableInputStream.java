/*
 * Binder interface for reading a response body across processes. The stub sends codes 1 to 6 to
 * available, close, single-byte read, buffered read, skip and length on the implementation.
 * Buffered reads carry only the buffer length, not its contents. The server allocates a fresh
 * array, fills it, and returns the count followed by the bytes, which the proxy copies into the
 * caller's array. asInterface gives back the local object when the binder lives in the same
 * process.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import anetwork.channel.aidl.impl.ParcelableInputStreamImpl;

public interface ParcelableInputStream extends IInterface {
   int read(byte[] buffer) throws RemoteException;

   abstract static class ParcelableInputStreamStub extends Binder implements ParcelableInputStream {
      public ParcelableInputStreamStub() {
         this.attachInterface(this, "anetwork.channel.aidl.ParcelableInputStream");
      }

      public static ParcelableInputStream asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("anetwork.channel.aidl.ParcelableInputStream");
            // Same-process callers get the stub itself, so their calls run directly without
            // parcels.
            return (localInterface != null && localInterface instanceof ParcelableInputStream?(ParcelableInputStream)localInterface:new ParcelableInputStreamProxy(binder));
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         byte[] buffer = null;
         if(code != 1598968902) {
            switch (code) {
               default:
                  return super.onTransact(code, data, reply, flags);
               case 1:
                  data.enforceInterface("anetwork.channel.aidl.ParcelableInputStream");
                  int available = ((ParcelableInputStreamImpl) this).available();
                  reply.writeNoException();
                  reply.writeInt(available);
                  return true;
               case 2:
                  data.enforceInterface("anetwork.channel.aidl.ParcelableInputStream");
                  ((ParcelableInputStreamImpl) this).close();
                  reply.writeNoException();
                  return true;
               case 3:
                  data.enforceInterface("anetwork.channel.aidl.ParcelableInputStream");
                  int value = ((ParcelableInputStreamImpl) this).readByte();
                  reply.writeNoException();
                  reply.writeInt(value);
                  return true;
               case 4:
                  data.enforceInterface("anetwork.channel.aidl.ParcelableInputStream");
                  int length = data.readInt();
                  // a negative length stands for a null buffer
                  if(length >= 0) {
                     buffer = new byte[length];
                  }

                  // The count and the filled array are both written back. A null buffer is written
                  // as a null array.
                  int count = ((ParcelableInputStreamImpl) this).read(buffer);
                  reply.writeNoException();
                  reply.writeInt(count);
                  reply.writeByteArray(buffer);
                  return true;
               case 5:
                  data.enforceInterface("anetwork.channel.aidl.ParcelableInputStream");
                  // The skip amount arrives as an int, but the number skipped goes back as a long.
                  long skipped = ((ParcelableInputStreamImpl) this).skip(data.readInt());
                  reply.writeNoException();
                  reply.writeLong(skipped);
                  return true;
               case 6:
                  data.enforceInterface("anetwork.channel.aidl.ParcelableInputStream");
                  int streamLength = ((ParcelableInputStreamImpl) this).length();
                  reply.writeNoException();
                  reply.writeInt(streamLength);
                  return true;
            }
         } else {
            reply.writeString("anetwork.channel.aidl.ParcelableInputStream");
            return true;
         }
      }

      private static class ParcelableInputStreamProxy implements ParcelableInputStream {
         private IBinder binder;

         ParcelableInputStreamProxy(IBinder binder) {
            this.binder = binder;
         }

         public IBinder asBinder() {
            return this.binder;
         }

         public int read(byte[] buffer) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int count;
            try {
               data.writeInterfaceToken("anetwork.channel.aidl.ParcelableInputStream");
               // Only the length goes out, with -1 standing for a null buffer. For a 1024-byte
               // buffer, the server allocates 1024 bytes, reads into them and returns them.
               if(buffer == null) {
                  data.writeInt(-1);
               } else {
                  data.writeInt(buffer.length);
               }

               this.binder.transact(4, data, reply, 0);
               reply.readException();
               count = reply.readInt();
               // Copies the returned bytes into the caller's buffer, so the remote read shows up
               // in the array the caller passed.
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
