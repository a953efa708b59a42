// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

// A request as a client hands it over: url, method, headers, its sequence name and timeout (ms).
public class ParcelableRequest implements Parcelable {
    public static final Parcelable.Creator<ParcelableRequest> CREATOR = new ParcelableRequestCreator();

    public String url;
    public String method;
    public Map<String, String> headers;
    public String seqNo;
    public int timeout;

    public static ParcelableRequest readFromParcel(Parcel parcel) {
        ParcelableRequest request = new ParcelableRequest();
        request.url = parcel.readString();
        request.method = parcel.readString();
        request.headers = parcel.readHashMap(ParcelableRequest.class.getClassLoader());
        request.seqNo = parcel.readString();
        request.timeout = parcel.readInt();
        return request;
    }

    public String l() {
        return seqNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        parcel.writeString(method);
        parcel.writeMap(headers);
        parcel.writeString(seqNo);
        parcel.writeInt(timeout);
    }
}
