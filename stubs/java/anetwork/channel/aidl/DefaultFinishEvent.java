// Stand-in for the Alibaba network SDK's remote-network binder types (anetwork.channel.aidl, names as the app uses them).
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import network.base.extra.FinishExtra;

// The end of a request: its status code and description; the response stays with the event in this process.
public class DefaultFinishEvent implements Parcelable {
    public static final Parcelable.Creator<DefaultFinishEvent> CREATOR = new FinishEventCreator();

    public int statusCode;
    public String description;
    public FinishExtra extra;
    public NetworkResponse response;

    public DefaultFinishEvent() {
    }

    public DefaultFinishEvent(int statusCode, String description, NetworkResponse response) {
        this.statusCode = statusCode;
        this.description = description;
        this.response = response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(statusCode);
        parcel.writeString(description);
        parcel.writeSerializable(extra);
    }
}
