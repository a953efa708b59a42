package cn.elvetro.manga.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A manga recommended in an article. The article editor screens pass it between them; older ones
 * name id, name, author and logoUrl as a, b, c and d. Two are equal when their ids are.
 */
public class RecomManga implements Parcelable {
    public int id;
    public int mid;
    public String name = "";
    public String title = "";
    public String subtitle = "";
    public String author = "";
    public String logo = "";
    public String logoUrl = "";
    public String coverUrl = "";
    public int a;
    public String b = "";
    public String c = "";
    public String d = "";

    public RecomManga() {
    }

    public RecomManga(int id, String title, String subtitle, String coverUrl) {
        this.id = id;
        this.mid = id;
        this.a = id;
        this.title = title;
        this.name = title;
        this.b = title;
        this.subtitle = subtitle;
        this.coverUrl = coverUrl;
        this.logoUrl = coverUrl;
        this.d = coverUrl;
    }

    protected RecomManga(Parcel in) {
        id = in.readInt();
        mid = in.readInt();
        name = in.readString();
        title = in.readString();
        subtitle = in.readString();
        author = in.readString();
        logo = in.readString();
        logoUrl = in.readString();
        coverUrl = in.readString();
        a = in.readInt();
        b = in.readString();
        c = in.readString();
        d = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(mid);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(author);
        dest.writeString(logo);
        dest.writeString(logoUrl);
        dest.writeString(coverUrl);
        dest.writeInt(a);
        dest.writeString(b);
        dest.writeString(c);
        dest.writeString(d);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecomManga && ((RecomManga) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static final Creator<RecomManga> CREATOR = new Creator<RecomManga>() {
        @Override
        public RecomManga createFromParcel(Parcel in) {
            return new RecomManga(in);
        }

        @Override
        public RecomManga[] newArray(int size) {
            return new RecomManga[size];
        }
    };
}
