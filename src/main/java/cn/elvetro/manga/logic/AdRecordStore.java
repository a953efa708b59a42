/*
 * Keeps per-ad, per-day display and click counters in tbl_ad_record and reads them back. Each
 * saved row is stamped with the start of the local day in epoch seconds. That one stamp links the
 * writes, the reads and the cleanup: saveRecord writes today's stamp, queryRecord matches it
 * exactly, and deleteOldRecords drops rows stamped more than three days before today. getStatsJson
 * sums the counters per id across all days still kept. The database comes from AdDatabaseHelper's
 * shared instance, which must be ready before the constructor runs.
 */
package cn.elvetro.manga.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.support.AppConstants;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRecordStore {
    private SQLiteDatabase db = null;

    public AdRecordStore() {
        this.db = AdDatabaseHelper.getInstance().getWritableDatabase();
    }

    // Stores the counters of an ad for the current day, replacing any earlier row.
    static void saveRecord(AdRecordStore store, int id, int type, int display, int click) {
        ContentValues v = new ContentValues();
        v.put("id", Integer.valueOf(id));
        v.put("type", Integer.valueOf(type));
        v.put("display", Integer.valueOf(display));
        v.put("click", Integer.valueOf(click));
        // Stamped with today's start rather than the current time, so queryRecord's equality match
        // finds this row for the rest of the day.
        v.put("update_time", Long.valueOf(store.getDayStartSeconds()));
        store.db.replace("tbl_ad_record", null, v);
    }

    /**
     * Fields 11, 12 and 13 are Calendar's hour-of-day, minute and second. Milliseconds are left
     * set, but the integer division by 1000 drops them, so every call on the same local day
     * returns the same value.
     */
    private long getDayStartSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    public void saveRecordAsync(int id, int type, int adType) {
        // The counting runs off the calling thread in CountIncrementTask, which receives this
        // store.
        AppConstants.runInBackground(new CountIncrementTask(this, id, adType, type));
    }

    public void deleteOldRecords() {
        StringBuilder s = new StringBuilder();
        s.append("delete from ");
        s.append("tbl_ad_record");
        s.append(" where ");
        s.append("update_time");
        s.append("<");
        // 72 * 3600 = 259200 seconds, three days. Rows stamped before today's start minus that are
        // deleted, so today and the three days before it remain.
        s.append(getDayStartSeconds() - ((long) (72 * 3600)));
        this.db.execSQL(s.toString());
    }

    public AdStat queryRecord(int id) {
        AdStat stat = new AdStat(id);
        // Builds, for id 5, "id=5 and update_time = " followed by today's start, so only today's
        // row matches. With no match, the zero-count AdStat made above is returned.
        String selection = String.valueOf("id=" + id + " and " + "update_time") + " = " + getDayStartSeconds();
        Cursor cursor = this.db.query("tbl_ad_record", null, selection, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int display = cursor.getInt(cursor.getColumnIndex("display"));
                int click = cursor.getInt(cursor.getColumnIndex("click"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                // If several rows match, the last one read wins.
                stat = new AdStat(id, type, display, click);
            }
            cursor.close();
        }
        return stat;
    }

    public String getStatsJson(int type) {
        String[] columnsToReturn = {"id", "SUM(display)", "SUM(click)"};
        String condition = "type=" + type;
        JSONArray stats = new JSONArray();
        // Grouping by id yields one object per ad, with sums covering every day still kept.
        Cursor cursor = this.db.query("tbl_ad_record", columnsToReturn, condition, null, "id", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int adId = cursor.getInt(cursor.getColumnIndex("id"));
                    // Packs the display sum above bit 16 and the click sum into the low 16 bits:
                    // display 3 and click 2 give 3 << 16 | 2 = 196610. The two stay apart only
                    // while the click sum is below 65536.
                    int displayHigh = cursor.getInt(cursor.getColumnIndex("SUM(display)")) << 16;
                    JSONObject adItem = new JSONObject();
                    adItem.put("id", adId);
                    adItem.put("count", displayHigh | cursor.getInt(cursor.getColumnIndex("SUM(click)")));
                    stats.put(adItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        String result = stats.toString();
        // An empty result set serialises as "[]", so that string is returned rather than null.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return result.trim();
    }
}
