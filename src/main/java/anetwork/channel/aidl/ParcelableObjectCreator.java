/*
 * Parcel creator whose reading is done by the ParcelableObject constructor that takes a parcel.
 * Arrays are typed as ParcelableObject.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableObjectCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      return new ParcelableObject(parcel);
   }

   public Object[] newArray(int size) {
      return new ParcelableObject[size];
   }
}
