/*
 * Server side of a cross-process connection. The Binder stub takes transaction codes 1 to 5 and
 * forwards each one to the connection implementation: code 1 returns the input stream, 2 the
 * status code, 3 the description and 4 the headers, and code 5 cancels. Each handled code first
 * checks the interface token. It then writes a no-exception marker before any result, so the
 * caller must read the reply in that same order.
 */
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import anetwork.channel.aidl.impl.ConnectionImpl;

import java.util.List;
import java.util.Map;

public interface Connection extends IInterface {
   abstract static class ConnectionStub extends Binder implements Connection {
      public ConnectionStub() {
         // Registers this object as the local interface for the descriptor, so a same-process
         // lookup of that descriptor gets this object instead of a proxy.
         this.attachInterface(this, "anetwork.channel.aidl.Connection");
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
                        // The stub answers this code with its descriptor string. Every other code
                        // outside 1 to 5 goes to the base Binder handling.
                        if(code != 1598968902) {
                           return super.onTransact(code, data, reply, flags);
                        } else {
                           reply.writeString("anetwork.channel.aidl.Connection");
                           return true;
                        }
                     } else {
                        data.enforceInterface("anetwork.channel.aidl.Connection");
                        ((ConnectionImpl)this).cancel();
                        reply.writeNoException();
                        return true;
                     }
                  } else {
                     data.enforceInterface("anetwork.channel.aidl.Connection");
                     Map<String, List<String>> headers = ((ConnectionImpl)this).getHeaders();
                     reply.writeNoException();
                     reply.writeMap(headers);
                     return true;
                  }
               } else {
                  data.enforceInterface("anetwork.channel.aidl.Connection");
                  String description = ((ConnectionImpl)this).getDescription();
                  reply.writeNoException();
                  reply.writeString(description);
                  return true;
               }
            } else {
               data.enforceInterface("anetwork.channel.aidl.Connection");
               int statusCode = ((ConnectionImpl)this).getStatusCode();
               reply.writeNoException();
               reply.writeInt(statusCode);
               return true;
            }
         } else {
            data.enforceInterface("anetwork.channel.aidl.Connection");
            ParcelableInputStream inputStream = ((ConnectionImpl)this).getInputStream();
            reply.writeNoException();
            IBinder binder;
            // The stream goes back as a strong binder, and a null stream is sent as a null binder.
            // The cast requires the returned stream to be a stub instance.
            if(inputStream != null) {
               binder = (ParcelableInputStream.ParcelableInputStreamStub)inputStream;
            } else {
               binder = null;
            }

            reply.writeStrongBinder(binder);
            return true;
         }
      }
   }
}
