/*
 * Parcel creator that delegates reading to the request class's static reader. Arrays are typed as
 * requests.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableRequestCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      return ParcelableRequest.readFromParcel(parcel);
   }

   public Object[] newArray(int size) {
      return new ParcelableRequest[size];
   }
}
