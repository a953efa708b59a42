/*
 * Rebuilds a progress event from a parcel: index, total, stage and description, then a length and,
 * when it is positive, that many data bytes.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class ProgressEventCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      DefaultProgressEvent event = new DefaultProgressEvent();

      try {
         event.index = parcel.readInt();
         event.total = parcel.readInt();
         event.stage = parcel.readInt();
         event.description = parcel.readString();
         int length = parcel.readInt();
         // A length of 0 or less leaves data unset. Any read error is swallowed, and the partly
         // filled event is returned.
         if(length > 0) {
            byte[] bytes = new byte[length];
            parcel.readByteArray(bytes);
            event.data = bytes;
         }
      } catch (Exception error) {
      }

      return event;
   }

   public Object[] newArray(int size) {
      return new DefaultProgressEvent[size];
   }
}
