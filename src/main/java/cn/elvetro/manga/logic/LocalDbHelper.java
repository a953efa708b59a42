/*
 * Opens the shared "local.db" database and builds, per instance, the CREATE statement for a table
 * named by the caller. The table holds two names, a picture id and a timestamp that defaults to
 * local now. The upgrade from version 1 to 2 rebuilds that table by renaming it, recreating it,
 * copying the rows and dropping the old copy.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "local.db";
	private static final int VERSION = 2;
	public String createSql = "";
	private String tableName = "";
	
	public LocalDbHelper(Context context, String tbname){
		super(context, DB_NAME, null, VERSION);
		tableName = tbname;
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
		sb.append("mname").append(" VARCHAR(256)  NOT NULL, ");
		sb.append("cname").append(" VARCHAR(256)  NOT NULL, ");
		sb.append("picid").append(" INTEGER  DEFAULT '0' NOT NULL, ");
		sb.append("lrtime").append(" TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')) ");		
		sb.append(")");
		createSql = sb.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(createSql);
		}catch(SQLException sqlE){}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from version 1 to version 2 is handled; any other pair of versions does
		// nothing.
		if (newVersion > oldVersion && oldVersion == 1 && newVersion == 2){
			String tableNameTemp=tableName+"_temp";
			StringBuilder sb=new StringBuilder();
			sb.append("ALTER TABLE ").append(tableName)
			  .append(" RENAME TO ").append(tableNameTemp);
			String alterTableSql=sb.toString();
			
			sb.setLength(0);
			sb.append("INSERT INTO ").append(tableName).append(" ( ");
			sb.append("mname").append(" , ");
			sb.append("cname").append(" , ");
			// Only the three old columns are copied, so every migrated row gets lrtime from the
			// column default at migration time.
			sb.append("picid").append(" )  SELECT ");
			sb.append("mname").append(" , ");
			sb.append("cname").append(" , ");
			sb.append("picid").append(" FROM ");
			sb.append(tableNameTemp);
			String insertSql=sb.toString();
			
			sb.setLength(0);
			sb.append("DROP TABLE ").append(tableNameTemp);
			String dropTableSql=sb.toString();
			
			db.beginTransaction();
			// An SQLiteException skips setTransactionSuccessful, so endTransaction rolls back all
			// four statements and the old table stays in place.
			try{
				db.execSQL(alterTableSql);
				db.execSQL(createSql);
				db.execSQL(insertSql);
				db.execSQL(dropTableSql);	
				db.setTransactionSuccessful();
			}catch (SQLiteException e ){
				
			}finally {
				db.endTransaction();
			}
		}
	}
}
