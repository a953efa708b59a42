/*
 * Creates the SQLite file bookmark.db at schema version 1 with one bookmark table, named by the
 * constructor argument, whose rows are keyed by the combination of mid, cid, pid and cindex.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDbHelper extends SQLiteOpenHelper {
	/**
	 * Static, so the name from the most recently built helper is the one onCreate uses.
	 */
	private static String tableName;	
	public BookmarkDbHelper(Context context, String tableName) {
		super(context, "bookmark.db", null, 1);
		BookmarkDbHelper.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        StringBuilder strSql = new StringBuilder();
        // if not exists and the ignored SQLException keep creation from failing when the table is
        // already there; SQLiteOpenHelper calls onCreate only when the file is first created.
        strSql.append("create table if not exists ").append(tableName);
        strSql.append(" ( ");
        strSql.append("mid").append(" integer not null, ");
        strSql.append("cid").append(" integer not null, ");
        strSql.append("pid").append(" integer not null default(0), ");
        strSql.append("cindex").append(" integer not null, ");
        strSql.append("mname").append(" varchar(32), ");
        strSql.append("cname").append(" varchar(256), ");
        strSql.append("primary key(");
        	strSql.append("mid").append(",");
        	strSql.append("cid").append(",");
        	strSql.append("pid").append(",");
        	strSql.append("cindex");
        strSql.append(")");        
        strSql.append(")");
        
        try {
        	db.execSQL(strSql.toString());
        } catch (SQLException e) {
        	
        }
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldId, int newId) {

	}

}
