/*
 * Opens and migrates the SQLite file downloadinfo.db, which holds one table of download records at
 * schema version 3. A single helper is kept in a static field. init must run once with a Context
 * before getInstance returns anything other than null. DownloadInfoDb calls getInstance when that
 * class is first loaded, so init has to come before that too. onCreate builds the full table,
 * keyed by the pair mid and cid. onUpgrade adds the later columns to files made by versions 1 and
 * 2.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

	private static DownloadDbHelper instance;

	private DownloadDbHelper(Context context) {

		super(context, "downloadinfo.db", null, 3);

	}

	public static DownloadDbHelper getInstance() {
		return instance;
	}

	public static void init(Context context) {

		// Storing the application context keeps a short-lived Context passed by the caller from
		// being held by the static field. Each call replaces the previous helper.
		instance = new DownloadDbHelper(context.getApplicationContext());

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Builds twelve columns, at positions 0 to 11, in the order DownloadInfo reads by index:
		// mid, cid, pos, total, mname, cname, status, addtime, cate, relapath, packcrc, restype.
		// SQLite fills addtime with the local time on insert.
		StringBuilder sb = new StringBuilder().append("create table if not exists ").append("tbl_download_info").append(" ( ").append("mid").append(" integer not null, ").append("cid").append(" integer not null, ")
				.append("pos").append(" integer not null default(0), ")
				.append("total").append(" integer not null, ").append("mname").append(" varchar(32 ), ").append("cname").append(" varchar(256), ").append("status").append(" integer not null, ").append("addtime")
				.append(" timestamp not null default(datetime('now', 'localtime')), ").append("cate").append(" integer not null default(0), ").append("relapath").append(" varchar(260), ").append("packcrc")
				.append(" integer not null default(0), ").append("restype").append(" integer not null default(0), primary key(").append("mid").append(",").append("cid").append("))");

		String sql = sb.toString();

		// An SQLException is caught here, so onCreate returns normally even if the table was not
		// made.
		try {

			db.execSQL(sql);

		} catch (SQLException e) {
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Upgrades only to version 3. Version 1 gets cate, relapath and packcrc, then, like
		// version 2, restype.
		if (newVersion == 3) {
			System.out.println("newVersion = 3");
			// A version 1 file runs this block and then also the oldVersion <= 2 block below.
			if (oldVersion == 1) {
				System.out.println("oldVersion = 1");
				String sql1 = new StringBuilder().append("ALTER TABLE ").append("tbl_download_info").append(" ADD COLUMN ").append("cate")
						.append(" INTEGER  DEFAULT '0' NOT NULL ").toString();

				String sql2 = new StringBuilder().append("ALTER TABLE ").append("tbl_download_info").append(" ADD COLUMN ").append("packcrc").append("  INTEGER  DEFAULT '0' NOT NULL ").toString();

				// The three statements share one try, so if the first ALTER fails, the two after
				// it are not run.
				try {
					db.execSQL(sql1);
					db.execSQL("ALTER TABLE tbl_download_info ADD COLUMN relapath varchar(260)");
					db.execSQL(sql2);
				} catch (SQLException e) {
				}
			}

			if (oldVersion <= 2) {
				System.out.println("oldVersion = 2");
				String sql3 = new StringBuilder().append("ALTER TABLE ").append("tbl_download_info").append(" ADD COLUMN ").append("restype").append(" INTEGER  DEFAULT '0' NOT NULL ").toString();

				try {
					db.execSQL(sql3);
				} catch (SQLException e) {
				}

			}
		}

	}

}
