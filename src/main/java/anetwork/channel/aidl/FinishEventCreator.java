/*
 * Rebuilds a finish event from a parcel by reading status code, description and a serialized
 * extra, in the order the writer must use.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import network.base.extra.FinishExtra;

final class FinishEventCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      DefaultFinishEvent event = new DefaultFinishEvent();

      try {
         event.statusCode = parcel.readInt();
         event.description = parcel.readString();
         event.extra = (FinishExtra)parcel.readSerializable();
         return event;
      } catch(Throwable error) {
         return event;
      }
   }

   public Object[] newArray(int size) {
      return new DefaultFinishEvent[size];
   }
}
