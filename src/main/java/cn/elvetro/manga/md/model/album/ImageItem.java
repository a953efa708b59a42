package cn.elvetro.manga.md.model.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the device's media store. path is its content uri as a string; time is its
 * modification time, used to sort by date, and name its display name, used to sort by name.
 */
public class ImageItem implements Parcelable {
    public String id;
    public String path;
    public String thumbnailPath;
    public String name;
    public long size;
    public long time;

    public ImageItem() {
    }

    protected ImageItem(Parcel in) {
        id = in.readString();
        path = in.readString();
        thumbnailPath = in.readString();
        name = in.readString();
        size = in.readLong();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(thumbnailPath);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
