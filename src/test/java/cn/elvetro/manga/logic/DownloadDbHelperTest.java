package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadDbHelperTest {

	@Test
	public void versionOneTableGetsEveryColumnTheReaderNeeds() {
		Context context = RuntimeEnvironment.getApplication();
		context.getDatabasePath("downloadinfo.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("downloadinfo.db"), null);
		old.execSQL("create table tbl_download_info ( mid integer not null, cid integer not null, pos integer not null default(0), total integer not null, mname varchar(32), cname varchar(256), status integer not null, addtime timestamp not null default(datetime('now', 'localtime')), primary key(mid,cid))");
		old.execSQL("insert into tbl_download_info (mid, cid, total, status) values (7, 3, 20, 3)");
		old.setVersion(1);
		old.close();

		DownloadDbHelper.init(context);
		Cursor c = DownloadDbHelper.getInstance().getWritableDatabase().query("tbl_download_info", null, null, null, null, null, null);
		c.moveToFirst();
		assertEquals(12, c.getColumnCount());
		assertEquals("restype", c.getColumnName(11));
		assertEquals(7, c.getInt(0));
		c.close();
		DownloadDbHelper.getInstance().close();
	}
}
