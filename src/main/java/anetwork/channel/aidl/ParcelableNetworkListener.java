/*
 * Binder interface for delivering network callbacks across processes: progress (code 1), finish
 * (code 2), response headers (code 3), input stream handoff (code 4) and a status-code query (code
 * 5). The stub unpacks each call and forwards it to the listener implementation. The proxy packs
 * the same arguments in the same order, so codes and field order on both sides must stay in step.
 * A presence int comes before each parcelable argument: nonzero means the object's fields follow,
 * and zero means null.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import anetwork.channel.aidl.impl.ParcelableNetworkListenerImpl;

public interface ParcelableNetworkListener extends IInterface {
   byte getStatusCode() throws RemoteException;

   boolean onResponseHeader(int responseCode, ParcelableHeader header) throws RemoteException;

   void onFinish(DefaultFinishEvent event) throws RemoteException;

   void onProgress(DefaultProgressEvent event) throws RemoteException;

   void setInputStream(ParcelableInputStream inputStream) throws RemoteException;

   abstract static class ParcelableNetworkListenerStub extends Binder implements ParcelableNetworkListener {
      public ParcelableNetworkListenerStub() {
         // Registering the local interface lets asInterface-style lookups in the same process find
         // this object directly.
         this.attachInterface(this, "anetwork.channel.aidl.ParcelableNetworkListener");
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if(code != 1) {
            if(code != 2) {
               if(code != 3) {
                  if(code != 4) {
                     if(code != 5) {
                        if(code != 1598968902) {
                           return super.onTransact(code, data, reply, flags);
                        } else {
                           reply.writeString("anetwork.channel.aidl.ParcelableNetworkListener");
                           return true;
                        }
                     } else {
                        data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                        byte statusCode = ((ParcelableNetworkListenerImpl)this).getStatusCode();
                        reply.writeNoException();
                        // The status code crosses the binder as a single byte.
                        reply.writeByte(statusCode);
                        return true;
                     }
                  } else {
                     data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                     // The binder is turned back into a stream with asInterface. That gives the
                     // local stream in-process or a proxy otherwise, and a null binder yields
                     // null.
                     ParcelableInputStream inputStream = ParcelableInputStream.ParcelableInputStreamStub.asInterface(data.readStrongBinder());
                     ((ParcelableNetworkListenerImpl)this).setInputStream(inputStream);
                     reply.writeNoException();
                     return true;
                  }
               } else {
                  data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
                  int responseCode = data.readInt();
                  ParcelableHeader header;
                  // A zero presence flag passes a null header to the implementation.
                  if(data.readInt() != 0) {
                     header = ParcelableHeader.CREATOR.createFromParcel(data);
                  } else {
                     header = null;
                  }

                  boolean handled = ((ParcelableNetworkListenerImpl)this).onResponseHeader(responseCode, header);
                  reply.writeNoException();
                  // The boolean answer is sent as 1 or 0.
                  reply.writeInt(handled ? 1 : 0);
                  return true;
               }
            } else {
               data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
               DefaultFinishEvent finishEvent;
               // A zero presence flag passes a null finish event to the implementation.
               if(data.readInt() != 0) {
                  finishEvent = DefaultFinishEvent.CREATOR.createFromParcel(data);
               } else {
                  finishEvent = null;
               }

               ((ParcelableNetworkListenerImpl)this).onFinish(finishEvent);
               reply.writeNoException();
               return true;
            }
         } else {
            data.enforceInterface("anetwork.channel.aidl.ParcelableNetworkListener");
            DefaultProgressEvent progressEvent;
            if(data.readInt() != 0) {
               // The progress event's fields are read by its creator right after the flag, in the
               // order they were written.
               progressEvent = DefaultProgressEvent.CREATOR.createFromParcel(data);
            } else {
               progressEvent = null;
            }

            ((ParcelableNetworkListenerImpl)this).onProgress(progressEvent);
            reply.writeNoException();
            return true;
         }
      }

      private static class ParcelableNetworkListenerProxy implements ParcelableNetworkListener {
         private IBinder binder;

         /**
          * Wraps a remote binder and holds no other state. Every call is a synchronous transaction
          * on it.
          */
         ParcelableNetworkListenerProxy(IBinder binder) {
            this.binder = binder;
         }

         public IBinder asBinder() {
            return this.binder;
         }

         public byte getStatusCode() throws RemoteException {
            // Parcels come from the shared pool and are recycled in the finally block, so they are
            // returned even when the transaction throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            byte statusCode;
            try {
               data.writeInterfaceToken("anetwork.channel.aidl.ParcelableNetworkListener");
               this.binder.transact(5, data, reply, 0);
               // Rethrows any exception the remote side recorded before the byte is read.
               reply.readException();
               statusCode = reply.readByte();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return statusCode;
         }

         public void onFinish(DefaultFinishEvent event) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("anetwork.channel.aidl.ParcelableNetworkListener");
               // A null event is sent as a lone 0, so the stub passes null on to the
               // implementation.
               if(event != null) {
                  data.writeInt(1);
                  event.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               this.binder.transact(2, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void onProgress(DefaultProgressEvent event) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("anetwork.channel.aidl.ParcelableNetworkListener");
               // The presence flag is written as 1 with the event's fields after it, so this
               // method needs a non-null event.
               data.writeInt(1);
               event.writeToParcel(data, 0);
               this.binder.transact(1, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public boolean onResponseHeader(int responseCode, ParcelableHeader header) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean handled;
            try {
               data.writeInterfaceToken("anetwork.channel.aidl.ParcelableNetworkListener");
               data.writeInt(responseCode);
               // The header is also sent as flag 1 followed by its fields, so a non-null header is
               // required.
               data.writeInt(1);
               header.writeToParcel(data, 0);
               this.binder.transact(3, data, reply, 0);
               reply.readException();
               // Any nonzero reply means the remote listener handled the header.
               int result = reply.readInt();
               handled = false;
               if(result != 0) {
                  handled = true;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return handled;
         }

         public void setInputStream(ParcelableInputStream inputStream) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("anetwork.channel.aidl.ParcelableNetworkListener");
               ParcelableInputStream.ParcelableInputStreamStub stub = null;
               // The stream is sent as a strong binder, and the cast requires a stub instance. A
               // null stream is sent as a null binder.
               if(inputStream != null) {
                  stub = (ParcelableInputStream.ParcelableInputStreamStub)inputStream;
               }
               data.writeStrongBinder(stub);
               this.binder.transact(4, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }
}
