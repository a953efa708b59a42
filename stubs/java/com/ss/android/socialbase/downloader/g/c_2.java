// Stand-in for the ByteDance downloader SDK (com.ss.android.socialbase.downloader, names as the app uses them): a plain local download record and id allocator.
package com.ss.android.socialbase.downloader.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.io.File;

// A download record, read from a row of the "downloader" table:
// N1()/Y1(): id; b2(): url; g2(): save directory; S1(): file name; v2()/u1(): status;
// z0(): bytes done; a1(): the file on disk holds the bytes done; Y0(): take the bytes done
// from the file; Z0(): start the download over; b1(): the record can be resumed;
// D(): bind the record to the insert statement, in the row's column order.
public class c_2 {
    private int id;
    private String url;
    private String savePath;
    private String name;
    private int status;
    private long curBytes;

    public c_2(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        savePath = cursor.getString(cursor.getColumnIndex("savePath"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        curBytes = cursor.getLong(cursor.getColumnIndex("curBytes"));
    }

    public int N1() {
        return id;
    }

    public void Y1(int id) {
        this.id = id;
    }

    public String b2() {
        return url;
    }

    public String g2() {
        return savePath;
    }

    public String S1() {
        return name;
    }

    public int v2() {
        return status;
    }

    public void u1(int status) {
        this.status = status;
    }

    public long z0() {
        return curBytes;
    }

    private File file() {
        return new File(savePath, name);
    }

    public boolean a1() {
        return file().length() >= curBytes;
    }

    public void Y0() {
        curBytes = file().length();
    }

    public void Z0() {
        curBytes = 0;
        status = 0;
    }

    public boolean b1() {
        return url != null && savePath != null && name != null;
    }

    public void D(SQLiteStatement statement) {
        statement.clearBindings();
        statement.bindLong(1, id);
        statement.bindString(2, url);
        statement.bindString(3, savePath);
        statement.bindString(4, name);
        statement.bindLong(5, status);
        statement.bindLong(6, curBytes);
    }
}
