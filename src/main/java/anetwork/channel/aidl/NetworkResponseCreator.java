/*
 * Parcel creator for network responses. Reading is delegated to the response class's static
 * reader, and arrays are typed as responses.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class NetworkResponseCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      return NetworkResponse.readFromParcel(parcel);
   }

   public Object[] newArray(int size) {
      return new NetworkResponse[size];
   }
}
