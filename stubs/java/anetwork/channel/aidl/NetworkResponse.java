// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

// A finished request's answer: status code, description, headers and body.
public class NetworkResponse implements Parcelable {
    public static final Parcelable.Creator<NetworkResponse> CREATOR = new NetworkResponseCreator();

    public int statusCode;
    public String desc;
    public Map<String, List<String>> headers;
    public byte[] bytedata;

    public static NetworkResponse readFromParcel(Parcel parcel) {
        NetworkResponse response = new NetworkResponse();
        response.statusCode = parcel.readInt();
        response.desc = parcel.readString();
        response.headers = parcel.readHashMap(NetworkResponse.class.getClassLoader());
        response.bytedata = parcel.createByteArray();
        return response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(statusCode);
        parcel.writeString(desc);
        parcel.writeMap(headers);
        parcel.writeByteArray(bytedata);
    }
}
