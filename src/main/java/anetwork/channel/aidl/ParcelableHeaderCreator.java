/*
 * Rebuilds response headers from a parcel. A flag of exactly 1 means a header map follows, and the
 * status code is read after it.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import anet.channel.util.ALog;

final class ParcelableHeaderCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      ParcelableHeader header = new ParcelableHeader();

      try {
         if(parcel.readInt() == 1) {
            header.headers = parcel.readHashMap(ParcelableHeader.class.getClassLoader());
         }

         header.statusCode = parcel.readInt();
      } catch (Throwable error) {
         ALog.e("ANet.ParcelableHeader", "[readFromParcel]", (String)null, error, new Object[0]);
      }

      return header;
   }

   public Object[] newArray(int size) {
      return new ParcelableHeader[size];
   }
}
