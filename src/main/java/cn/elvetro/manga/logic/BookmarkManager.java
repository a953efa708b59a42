/*
 * Stores reading bookmarks in the tbl_bookmark table of bookmark.db. open builds the helper and
 * writable database that every query and change needs, and close releases the helper. Rows are
 * matched by integer where clauses on mid, cid, pid and cindex, and reads map the six table
 * columns by position into Bookmark objects. The transaction methods pass straight to the database
 * and do nothing while it is not open.
 */
package cn.elvetro.manga.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class BookmarkManager {
	/**
	 * Static, so it is shared by every BookmarkManager; each open replaces it.
	 */
	static private BookmarkDbHelper dbHelper = null;	
	private SQLiteDatabase database = null;
	
	public static class Bookmark {
		public int mid;
		public int cid;
		public int pid;
		public int cindex;
		public String mangaName;
		public String chapterName;		
	}
			
	public boolean addBookmark(int mid, int cid, int pid, int cindex, String mangaName, String chapterName) {
		ContentValues values = new ContentValues();

		values.put("mid", mid);
		values.put("cid", cid);
		values.put("pid", pid);
		values.put("cindex", cindex);
		if (mangaName != null) {
			values.put("mname", mangaName);
		}
		if (chapterName != null) {
			values.put("cname", chapterName);
		}
		
		// insert returns -1 on failure, including a repeated primary key, so adding the same mid,
		// cid, pid and cindex twice gives false the second time; null names leave their columns
		// NULL.
		if (database.insert("tbl_bookmark", null, values) != -1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean removeBookmarksByMid(int mid) {
		// True when at least one row was deleted.
		if (database.delete("tbl_bookmark", "mid=" + mid, null) != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean removeBookmark(int mid, int cid, int pid, int cindex) {
		if (database.delete("tbl_bookmark", "mid=" + mid + " and " + "cid=" + cid + " and " + "pid=" + pid + " and " + "cindex=" + cindex, null) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null, not an empty array, when the manga has no rows; rows come sorted by mid, cid,
	 * pid, cindex.
	 */
	public Bookmark[] getBookmarks(int mid) {
		Cursor cursor;
		cursor = database.query("tbl_bookmark",
								null, 
								"mid=" + mid,
								null,
								null,
								null,
								"mid,cid,pid,cindex");
			
		Bookmark[] result = null;

		if( isCursorValid(cursor, 1, 6) ) {
			int count = cursor.getCount();
			Bookmark[] chaptersTemp = new Bookmark[count];
			int length = 0;
			
			cursor.moveToFirst();
			for(int i=0; i<count;i++) {
				Bookmark bookmark = new Bookmark();
				// A null projection returns columns in table order, so indexes 0 to 5 are mid,
				// cid, pid, cindex, mname, cname.
				bookmark.mid = cursor.getInt(0);
				bookmark.cid = cursor.getInt(1);
				bookmark.pid = cursor.getInt(2);
				bookmark.cindex = cursor.getInt(3);	
				bookmark.mangaName = cursor.getString(4);
				bookmark.chapterName = cursor.getString(5);
				
				//在已保存的记录中查找相同的书签，遇到空位即停止
				boolean exists = false;
				for(int j=0; j<count; j++) {
					if (chaptersTemp[j] == null) {
						break;
					}
					if( bookmark.mid == chaptersTemp[j].mid &&
						bookmark.cid == chaptersTemp[j].cid &&
						bookmark.cindex == chaptersTemp[j].cindex &&
						bookmark.pid == chaptersTemp[j].pid ) {
						chaptersTemp[j].pid = (chaptersTemp[j].pid < bookmark.pid) ? bookmark.pid:chaptersTemp[j].pid;
						length++;
						exists = true;
						break;
					}
				}
				
				if(!exists) {
					chaptersTemp[i] = bookmark;
				}
				cursor.moveToNext();
			}
			
			// The array size is count minus the matches found above, e.g. 5 rows with no matches
			// give 5 entries.
			length = count - length; 
			result = new Bookmark[length];
			System.arraycopy(chaptersTemp, 0, result, 0, length);
		}

		if (cursor != null) {
			cursor.close();
		}
		
		return result;		
	}
	
	/**
	 * Matches any pid; with no ORDER BY, when several pids exist the row returned is whichever
	 * SQLite yields first.
	 */
	public Bookmark getBookmark(int mid, int cid, int cindex) {
		Cursor cursor;
		cursor = database.query("tbl_bookmark",
								null, 
								"mid=" + mid + " and " + "cid=" + cid + " and " + "cindex=" + cindex,
								null,
								null,
								null,
								null);
			
		Bookmark result = null;

		if(isCursorValid(cursor, 1, 6)) {
			cursor.moveToFirst();

			result = new Bookmark();
			result.mid = mid;
			result.cid = cid;
			result.pid = cursor.getInt(2);
			result.cindex = cursor.getInt(3);	
			result.mangaName = cursor.getString(4);
			result.chapterName = cursor.getString(5);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return result;		
	}
	
	/**
	 * Looks for a row whose pid column equals the cindex argument and whose cindex column is -1.
	 */
	public Bookmark getLatestBookmark(int mid, int cid, int cindex) {
		Cursor cursor;
		cursor = database.query("tbl_bookmark",
								null, 
								"mid=" + mid + " and " + "cid=" + cid + " and " + "pid=" + cindex + " and " + "cindex=" + Long.valueOf(-1).toString(),
								null,
								null,
								null,
								null);
			
		Bookmark result = null;

		if(isCursorValid(cursor, 1, 6)) {
			cursor.moveToFirst();

			result = new Bookmark();
			result.mid = mid;
			result.cid = cid;
			result.pid = cursor.getInt(2);
			result.cindex = cursor.getInt(3);	
			result.mangaName = cursor.getString(4);
			result.chapterName = cursor.getString(5);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return result;		
	}	
	
	public boolean open(Context context) {
		dbHelper = new BookmarkDbHelper(context, "tbl_bookmark");
		
		try {
			// getWritableDatabase runs BookmarkDbHelper.onCreate on first use; an SQLException
			// leaves database null and open returns false.
			database = dbHelper.getWritableDatabase();
			if (database != null) {
				return true;
			}
		}catch(SQLException e) {
			database = null;
		} 
		
		return false;
	}
	
	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	public void beginTransaction() {
		if (database != null) {
			database.beginTransaction();
		}
	}

	public void endTransaction() {
		if (database != null) {
			database.endTransaction();
		}
	}
	
	/**
	 * With (1, 6), as every caller passes, the cursor needs at least one row and exactly the
	 * table's six columns.
	 */
	protected boolean isCursorValid(Cursor cursor, int count, int fieldCount) {
		if (cursor != null && cursor.getCount() >= count && cursor.getColumnCount() == fieldCount) {
			return true;
		} else {
			return false;
		}
	}

	public void setTransactionSuccessful() {
		if (database != null) {
			database.setTransactionSuccessful();
		}
	}

}
