// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

// One value carried through a parcel.
public class ParcelableObject implements Parcelable {
    public static final Parcelable.Creator<ParcelableObject> CREATOR = new ParcelableObjectCreator();

    public Object object;

    ParcelableObject(Parcel parcel) {
        object = parcel.readValue(ParcelableObject.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(object);
    }
}
