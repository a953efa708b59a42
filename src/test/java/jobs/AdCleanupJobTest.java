package jobs;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.logic.AdDatabaseHelper;
import cn.elvetro.manga.logic.AdRecordStore;
import host.AppHost;

/**
 * Ad impression counts are kept per day; when the main screen has its service, records older
 * than three days are cleaned up, and today's counts stay for the next ad request's stats.
 */
@RunWith(host.ServerRunner.class)
public class AdCleanupJobTest {

	@Test
	public void oldAdRecordsAreCleanedAtStart() throws Exception {
		SQLiteDatabase db = AdDatabaseHelper.getInstance().getWritableDatabase();
		db.insert("tbl_ad_record", null, row(7, 2, System.currentTimeMillis() / 1000 - 10 * 86400));
		db.insert("tbl_ad_record", null, row(8, 2, System.currentTimeMillis() / 1000));

		AppHost host = new AppHost();
		host.start();
		host.step("tap:button1");
		host.step("allow");
		host.settle(10000);

		// display 3 and click 1 of today's ad, packed as the ad request sends them; ad 7 is gone
		assertEquals("[{\"id\":8,\"count\":196609}]", new AdRecordStore().getStatsJson(2));
	}

	private static ContentValues row(int id, int type, long time) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("type", type);
		v.put("display", 3);
		v.put("click", 1);
		v.put("update_time", time);
		return v;
	}
}
