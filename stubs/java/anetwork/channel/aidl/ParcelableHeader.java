// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

// A response's status code and headers.
public class ParcelableHeader implements Parcelable {
    public static final Parcelable.Creator<ParcelableHeader> CREATOR = new ParcelableHeaderCreator();

    public Map<String, List<String>> headers;
    public int statusCode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (headers != null) {
            parcel.writeInt(1);
            parcel.writeMap(headers);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(statusCode);
    }
}
