/*
 * Stores each manga's reading history and subscription state in one SQLite table,
 * tbl_manga_history. Bit 0 of cate marks a row as in the reading history and bit 16 marks it as
 * subscribed; a row is deleted only once cate is 0. Callers construct the object and call open to
 * get the writable database from the HistoryDbHelper singleton, and only then use the other
 * methods, which all share m_db. Most read methods check the cursor through isValidCursor and then
 * copy rows into HistoryRecord objects by fixed column index. Most write methods turn a
 * SQLException into a false result, and several also push changes into
 * ReadStoreHolder.readProgressStore or remove rows through deleteIfUnused, which consults
 * DownloadInfoDb.
 */
package cn.elvetro.manga.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.holder.ReadStoreHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MangaHistoryDao {
	/**
	 * Writable database set by open and null until then; apart from the three transaction helpers,
	 * every method dereferences it without a check, so using them before a successful open throws
	 * NullPointerException.
	 */
	private SQLiteDatabase m_db = null;
	/**
	 * Context saved by open; it is passed to RecordManager.getScreenValue when readmode is
	 * computed, and while it is null, deleteIfUnused and clearUpdateFlags skip their
	 * download-based deletion.
	 */
	private Context m_context = null;
	/**
	 * Records a read through its own MangaLocalList: with no row for the manga it inserts a
	 * history row with clip 0 and type 0, and with a row at a different chapter it updates
	 * chapter, read time and readmode with clip 0. A row already at the same chapter is left as it
	 * is, so its read time does not move; if open fails nothing is written and nothing is
	 * reported.
	 */
	public static void saveHistory(Context context,int iMangaId,int iChapterId,String szMangaName,String szChapterName,
			String szLogoUrl,int iLastUpdateId,String szLastUpdateTime,int iReadmode){
		MangaLocalList locallist = new MangaLocalList();
		if(locallist.open(context)==true){
			HistoryRecord record = locallist.findByMid(iMangaId);
			if(record==null){
				locallist.insertHistory(iMangaId, szMangaName, iChapterId,szChapterName, 0, 
						szLogoUrl, iLastUpdateId, szLastUpdateTime, iReadmode, 0);
			}else if(record.chapterId!=iChapterId){
				locallist.updateReadRecord(iMangaId, iChapterId, 0, szChapterName, iReadmode);//更新
			}
		}
	}
	/**
	 * In-memory copy of one table row, filled by column index. Being a non-static inner class,
	 * each instance belongs to a MangaHistoryDao instance. No read method here fills extra, note
	 * or pinned; hasUpdate is read from the table only by getHistoryPage, getByMid, getAllOrdered
	 * and getLatest.
	 */
	public class HistoryRecord{
		 public int mangaId;//漫画id
		 public String mangaName;//漫画名
		 public int chapterId;//章节id
		 public String chapterName;//章节名字
		 public int clipId;//clip
		 public String logoUrl;//logo
		 public boolean hasUpdate;//是否更新
		 public String lastUpdateTime;//最后更新时间
		 public int lastUpdateChapterId;//最后一次更新漫画章节id
		 /**
		  * Packed value: the high 16 bits hold the screen value from RecordManager.getScreenValue,
		  * and updateReadRecord keeps the low 16 bits when it rewrites the high half.
		  */
		 public int readMode;
		 /**
		  * Most writers store the sentinel '9999-12-12 23:59:59', so among rows with equal
		  * readtime a sentinel row sorts first under sorttime desc.
		  */
		 public String sortTime;
		 public String readTime;//阅读时间
		 public String extra;
		 public int type;
		 public String note;
		 public boolean pinned;
	}
	
	/**
	 * 取得有更新的list
	 */
	public HistoryRecord[] getUpdatedHistory(){
		// Subscribed rows (bit 16 of cate) with upflag 1, newest read first.
		final String selection="((cate >> 16) & 1) = 1 and upflag = 1";//1：更新
		final String orderBy ="readtime desc, sorttime desc";
		
		Cursor cursor = m_db.query("tbl_manga_history", null, selection, null, null, null, orderBy);
		// There is no isValidCursor check here: the array is sized from the row count, so no
		// matching rows give an empty array rather than null.
		HistoryRecord[] records = new HistoryRecord[cursor.getCount()];
		int iCount=0;
		while( cursor.moveToNext() ){
			HistoryRecord item = new HistoryRecord();
			item.mangaId = cursor.getInt(0);
			item.mangaName = cursor.getString(1);
			item.chapterId = cursor.getInt(2);
			item.chapterName = cursor.getString(3);
			item.clipId = cursor.getInt(4);
			item.logoUrl = cursor.getString(5);
			cursor.getInt(6);
			item.readMode = cursor.getInt(7);
		
			item.lastUpdateTime = cursor.getString(10);
			item.lastUpdateChapterId = cursor.getInt(11);
			item.sortTime = cursor.getString(9);
			item.readTime = cursor.getString(8);
			item.type=cursor.getInt(13);
			records[iCount] = item;
			iCount++;
		}
		cursor.close();
		return records;
	}
	
	/**
	 * 取得history list
	 */
	public HistoryRecord[] getHistoryPage(int iPageNo){
		HistoryRecord[] records = null;
		final int SINGLE_PAGE_MAX_COUNT = 100;
		// iPageNo is used directly as the row offset, not multiplied by the page size: 0 gives
		// LIMIT 0, 100 and 2 gives LIMIT 2, 100, which skips two rows.
		final String limit = String.valueOf(iPageNo)+", "+String.valueOf(SINGLE_PAGE_MAX_COUNT);
		final String selection="cate>>16 & 1 = 1";// 订阅标志位
		// Only sorttime is descending: rows with upflag 0 come before those with 1, then the
		// oldest readtime comes first.
		final String orderBy="upflag, readtime, sorttime desc";
		Cursor cursor = m_db.query("tbl_manga_history", null, selection,null,null,null, orderBy,limit);
		// Returns null, not an empty array, when no row matches or the column count is not 14.
		if( isValidCursor(cursor,1,14) == true ){
			records = new HistoryRecord[cursor.getCount()];
			cursor.moveToFirst();
			int idx = 0;
			while( !cursor.isAfterLast() ){
				records[idx] = new HistoryRecord();
				records[idx].mangaId = cursor.getInt(0);
				records[idx].mangaName = cursor.getString(1);
				records[idx].chapterId = cursor.getInt(2);
				records[idx].chapterName = cursor.getString(3);
				records[idx].clipId = cursor.getInt(4);
				records[idx].logoUrl = cursor.getString(5);
				records[idx].hasUpdate = cursor.getInt(12) == 1 ? true : false;
				records[idx].readMode = cursor.getInt(7);
			
				records[idx].lastUpdateTime = cursor.getString(10);
				records[idx].lastUpdateChapterId = cursor.getInt(11);
				records[idx].sortTime = cursor.getString(9);
				records[idx].readTime = cursor.getString(8);
				records[idx].type=cursor.getInt(13);
				cursor.moveToNext();
				idx++;
			}
		}
		if( cursor != null ){
			cursor.close();
		}
		return records;
	}
	
	/**
	 * 取得history数
	 */
	public int countHistory(){
		// Counts subscribed rows by fetching them and reading the cursor count; a cursor that
		// fails isValidCursor counts as 0.
		int iCount=0;
		final String selection="cate>>16 & 1 = 1";// 订阅标志位
		Cursor cursor = m_db.query("tbl_manga_history", null, selection,null,null,null, null);
		if( isValidCursor(cursor,1,14) == true ){
			iCount=cursor.getCount();
		}
		if( cursor != null ){
			cursor.close();
		}
		return iCount;
	}
	
	/**
	 * 取得最近阅读的漫画
	 * @param iMaxCount 最大数量
	 */
	public int[] getRecentMangaIds(int iMaxCount){
		// Only subscribed rows count, newest readtime first; the limit is bound as the text form
		// of iMaxCount.
		final String rawselect = "select mid from tbl_manga_history where ((cate >> 16) & 1) = 1 order by readtime desc limit ?";
		final String[] rawArgs = { Integer.toString(iMaxCount) };
		Cursor cursor = m_db.rawQuery(rawselect, rawArgs);
		// Array length equals the rows returned, at most iMaxCount; no rows give an empty array.
		int[] ids= new int[cursor.getCount()];
		int iCurIndex=0;
		while (cursor.moveToNext()) {
			int iManga=cursor.getInt(0);
			ids[iCurIndex]=iManga;
			iCurIndex++;
		}
		cursor.close();
		
		return ids;
	}
		
	public int countUpdated(){
		// Counts rows with upflag 1 whatever their cate bits, unlike countHistory.
		int iCount=0;
		final String selection="upflag = 1 ";
		Cursor cursor = m_db.query("tbl_manga_history", null, selection,null,null,null, null);
		if( isValidCursor(cursor,1,14) == true ){
			iCount=cursor.getCount();
		}
		if( cursor != null ){
			cursor.close();
		}
		return iCount;
	}
	
	/**
	 * 判断历史记录游标是否有效
	 */
	protected boolean isValidCursor(Cursor cursor, int iMinCount, int iColumnCount) {
		// Passes only a non-null cursor with at least iMinCount rows and exactly iColumnCount
		// columns. Every caller passes 1 and 14, so an empty result makes them return null, 0 or
		// false. The do-while(false) lets each failed test break straight to the return.
		boolean result = false;
		do{
			if( cursor == null ){
				break;
			}
			if( cursor.getCount() < iMinCount ){
				break;
			}
			if( cursor.getColumnCount() != iColumnCount ){
				break;
			}
			result = true;
		}while( false );
		
		return result;
	}
	
	/**
	 * 重置所有的阅读模式
	 */
	public boolean resetReadMode() {
		boolean result = false;
		// SQLite gives |, & and << equal precedence and evaluates left to right, so this is ((0 <<
		// 16) | readmode) & 1 and keeps only bit 0, dropping the screen value. Example: 0x00030001
		// becomes 1.
		final String szSql = "UPDATE tbl_manga_history SET readmode = ( 0 << 16 | readmode & 1)";
		try {
			m_db.execSQL(szSql);
			result = true;
		}
		catch (android.database.SQLException e) {

		}

		return result;
	}
	
	/**
	 * 设置漫画默认阅读模式
	 */
	public boolean setReadMode(int iManga, int iReadMode) {
		// Replaces the whole readmode with iReadMode as given, with no << 16 shift. This still
		// returns true when no row has mid = iManga, because execSQL reports no row count.
		final String szSql = new StringBuilder(50).append("UPDATE ")
				.append("tbl_manga_history").append(" SET ")
				.append("readmode").append(" = ").append(iReadMode)
				.append(" WHERE ").append("mid").append(" = ").append(iManga)
				.toString();

		boolean result = false;
		try {
			m_db.execSQL(szSql);
			result = true;
		}
		catch (android.database.SQLException e) {

		}

		return result;
	}
	
	/**
	 * Marks the transaction from beginTransaction as successful; its changes are kept only when
	 * endTransaction runs after this, and endTransaction without it rolls them back. All three
	 * helpers do nothing while m_db is null.
	 */
	public void commitTransaction() {
		if (m_db != null) {
			m_db.setTransactionSuccessful();
		}
	}
	/**
	 * Clears upflag and stores the given last update chapter id and time for one manga. The time
	 * is bound as a parameter and the ids are written into the SQL as numbers; cate, readtime and
	 * sorttime are untouched, so list order is unchanged.
	 */
	public boolean markUpdateRead(int iMangaId, int iLastUpdateId, String szLastUpdateTime){
		final String szSql = new StringBuilder(100)
			.append("UPDATE ").append("tbl_manga_history")
			.append(" SET ").append("upflag").append(" = 0 , ")
			.append("lastupcid").append(" = ").append(iLastUpdateId).append(", ")
			.append("lastuptime").append(" = ? ")
			.append("WHERE ").append("mid").append(" = ").append(iMangaId)
			.toString();

		boolean result = false;
		try {
			m_db.execSQL(szSql, new Object[] { szLastUpdateTime });
			result = true;
		}
		catch (android.database.SQLException e) {

		}

		return result;
	}
	/**
	 * Stores a newer latest chapter for a subscribed manga and raises upflag, then clears upflag
	 * again where the reader's cid already equals that chapter. The result reflects only the
	 * middle update. Example: a row with cid 12 and lastupcid 11, called with 12, gets lastupcid
	 * 12 and upflag 1, then upflag 0 again, yet true is returned.
	 */
	public boolean updateLastUpdate(int iMangaId, int iLastUpdateId, String szLastUpdateTime) {
		final String szUpdateRead = new StringBuilder(100).append(
				"UPDATE tbl_manga_history SET upflag = '0' where mid = '")
				.append(iMangaId).append("' AND cid = '")
				.append(iLastUpdateId).append("'").toString();
		try {
			// This first run clears upflag on a row already read up to iLastUpdateId even when the
			// update below finds nothing to change.
			m_db.execSQL(szUpdateRead);
		}
		catch (android.database.SQLException e) {

		}

		ContentValues initialValues = new ContentValues();
		initialValues.put("lastupcid", iLastUpdateId);
		initialValues.put("lastuptime", szLastUpdateTime);
		initialValues.put("upflag", 1);

		final String[] cdt = { String.valueOf(iMangaId),
				String.valueOf(iLastUpdateId), szLastUpdateTime };
		// Rows that are not subscribed, or whose stored id and time both already match, are
		// skipped, so repeating a call with the same data returns false and leaves upflag alone.
		final String szCondition = "mid = ? AND cate >> 16 & 1 = 1 AND ( lastupcid != ? OR lastuptime != ? )";

		final boolean updated = m_db.update("tbl_manga_history", initialValues, szCondition, cdt) > 0;
		// A reader already at the newest chapter keeps the flag cleared.
		try {
			m_db.execSQL(szUpdateRead);
		}
		catch (android.database.SQLException e) {

		}
		return updated;
	}
	//会改变排序
	public boolean markRead(int mangaId) {
		// The yyyy-MM-dd HH:mm:ss text sorts as a string in time order, which is what ORDER BY
		// readtime depends on. Setting readtime to now and sorttime to the sentinel moves the row
		// to the top of lists ordered by readtime desc.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long t = System.currentTimeMillis();
		Date d = new Date(t);
		final String szSql = new StringBuilder(100)
			.append("UPDATE ").append("tbl_manga_history")
			.append(" SET ").append("upflag").append(" = 0 , ")
			.append("readtime").append(" = '").append(sdf.format(d)).append("', ")
			.append("sorttime").append(" = '9999-12-12 23:59:59' ")
			.append("WHERE ").append("mid").append(" = ").append(mangaId)
			.toString();

		boolean result = false;
		try {
			m_db.execSQL(szSql);
			result = true;
		}
		catch (android.database.SQLException e) {

		}

		return result;
	}
	
	/*
	 * 插入更新
	 */
	public boolean insertUpdated(int iMangaId, String szMangaName, int iChapterId, String szChapterName,
			int iClipId, String szLogoUrl, int iLastUpdateId, String szLastUpdateTime,String szReadTime, String szSortTime, int iReadmode,int iType) {
		// Inserts a row that is only subscribed (cate = 1 << 16, history bit clear); insertHistory
		// instead inserts a row that is only in the history.
		ContentValues initialValues = new ContentValues();

		// The screen value fills the high 16 bits of readmode and leaves the low bits 0; for
		// example, screen value 2 stores 131072.
		int iTmpMask = RecordManager.getScreenValue(m_context,iReadmode)<<16;

		initialValues.put("mid", iMangaId);
		initialValues.put("mname", szMangaName);
		initialValues.put("cid", iChapterId);
		initialValues.put("cname", szChapterName);
		initialValues.put("clipid", iClipId);
		initialValues.put("logoUrl", szLogoUrl);
		initialValues.put("cate", 1 << 16);
		initialValues.put("lastupcid", iLastUpdateId);
		// A null time is left out of the insert, so the column keeps its table default.
		if (szLastUpdateTime != null) {
			initialValues.put("lastuptime", szLastUpdateTime);
		}
		
		initialValues.put("readmode", iTmpMask);
		initialValues.put("type", iType);
		if(szSortTime!=null){
			initialValues.put("sorttime", szSortTime);
		} else {
			initialValues.put("sorttime", "9999-12-12 23:59:59");
		}
		if(szReadTime!=null){
			initialValues.put("readtime", szReadTime);
		}

		// SQLiteDatabase.insert returns -1 instead of throwing on failure, so the progress store
		// is updated only after a row was written.
		boolean result = m_db.insert("tbl_manga_history", null, initialValues) != -1;
		if (result == true) {
			ReadStoreHolder.readProgressStore.saveProgress(iMangaId, iChapterId, iLastUpdateId);
		}
		return result;
	}
	
	/**
	 * Inserts a history-only row (cate = 1) and then trims the reading history to its 50 most
	 * recent entries. Unlike insertUpdated, it always writes lastuptime, even when it is null, and
	 * never sets readtime.
	 */
	public boolean insertHistory(int iMangaId, String szMangaName,
			int iChapterId, String szChapterName, int iClipId,
			String szLogoUrl, int iLastUpdateId, String szLastUpdateTime,int iReadmode,int iType) {
		ContentValues initialValues = new ContentValues();
	
		int iTmpMask = RecordManager.getScreenValue(m_context,iReadmode)<<16;
		
		initialValues.put("mid", iMangaId);
		initialValues.put("mname", szMangaName);
		initialValues.put("cid", iChapterId);
		initialValues.put("cname", szChapterName);
		initialValues.put("clipid", iClipId);
		initialValues.put("logoUrl", szLogoUrl);
		initialValues.put("cate", 1);
		initialValues.put("lastupcid", iLastUpdateId);
		initialValues.put("lastuptime", szLastUpdateTime);
		initialValues.put("readmode", iTmpMask);
		initialValues.put("sorttime", "9999-12-12 23:59:59");
		initialValues.put("type", iType);

		boolean result = m_db.insert("tbl_manga_history", null, initialValues) != -1;
		if (result == true) {
			ReadStoreHolder.readProgressStore.saveProgress(iMangaId, iChapterId, iLastUpdateId);
		}

		// 取第51条历史记录的阅读时间
		final String szSelectFromReadRaw = "cate & 1 = 1";
		// Offset 50, count 1 picks the 51st history row by readtime desc; with 50 or fewer history
		// rows the cursor is empty and nothing is trimmed.
		Cursor cursor = m_db.query("tbl_manga_history", null,
				szSelectFromReadRaw, null, null, null, "readtime desc",
				String.format("%d, 1", 50));

		String szLastActionTime = null;
		if (isValidCursor(cursor, 1, 14) == true) {
			cursor.moveToFirst();
			szLastActionTime = cursor.getString(8);
		}
		if (cursor != null) {
			cursor.close();
		}

		// 更新
		if (szLastActionTime != null) {
			// Clears bit 0 and keeps bit 16 on every history row whose readtime is at or before
			// that 51st row's, so subscribed rows stay subscribed. Rows tied with it drop out too.
			// Example: 53 history rows where the 51st has readtime T and the last two are older:
			// three rows leave the history.
			final String szSqlSetReadRaw = new StringBuilder(100)
					.append("UPDATE ").append("tbl_manga_history")
					.append(" SET ").append("cate").append(" = (")
					.append("cate").append(" & (1<<16))  WHERE ")
					.append("cate").append(" & 1 = 1 and ").append("readtime")
					.append(" <= ?")
					.toString();

			try {
				m_db.execSQL(szSqlSetReadRaw, new Object[] { szLastActionTime });
			}
			catch (android.database.SQLException e) {

			}
			
			// Only the newly inserted manga goes to deleteIfUnused, and it is removed only if the
			// trim left its cate at 0 and it has no download; other trimmed rows stay in the table
			// with cate 0.
			deleteIfUnused(iMangaId);
		}

		// The result is the insert's success; the outcome of the trim does not change it.
		return result;
	}
	
	public boolean clearUpdateFlags() {
		// Sets cate to cate & 1 on every row, which clears the subscribed bit everywhere and keeps
		// only the history bit.
		final String szClearNewFlags = new StringBuilder(50)
			.append("UPDATE ").append("tbl_manga_history")
			.append(" SET ").append("cate").append(" = (").append("cate")
			.append(" & 1) ")
			.toString();
		
		boolean result = false;

		try {
			m_db.execSQL(szClearNewFlags);
			result = true;
		}
		catch (android.database.SQLException e) {

		}
		
		// 清除没有下载的漫画记录
		if( m_context !=null ) {
			// When a context is set, every row without a download record is passed to deleteByMid,
			// which removes it only if its cate is now 0, so rows still in the history survive.
			DownloadInfoDb downloadInfoDb = DownloadInfoDb.getInstance();
			downloadInfoDb.isReady();
			// getAll returns null for an empty table, which the check below handles.
			HistoryRecord[] myMangas = this.getAll();
			if( myMangas != null && myMangas.length > 0 ){
				// 检测漫画,是否非下载
				for( int i = 0; i < myMangas.length; i ++ ){
					HistoryRecord myManga = myMangas[i];
					if( downloadInfoDb.getInfosByMid(myManga.mangaId) == null ){
						// 非下载则删除
						this.deleteByMid(myManga.mangaId);
					}
				}
			}
			synchronized (DownloadInfoDb.getInstance()) {
				
			}
		}

		return result;
	}
	
	
	public boolean unsubscribeManga(int mid) {
		// Clears bit 16 for one manga and keeps its history bit; deleteIfUnused then removes the
		// row if its cate is now 0 and it has no download, and it runs even when the update
		// failed.
		final String szSqlCancel = new StringBuilder(80)
			.append("UPDATE ").append("tbl_manga_history")
			.append(" SET ").append("cate").append(" = (").append("cate")
			.append(" & 1)  WHERE ").append("mid").append(" = ").append(mid)
			.toString();
		boolean result = false;
		try {
			m_db.execSQL(szSqlCancel);
			result = true;
		}
		catch (android.database.SQLException e) {

		}
		deleteIfUnused(mid);
		return result;

	}
	
	public boolean unsubscribe(int mid) {
		// This clears bit 0, the history bit, and keeps bit 16: when mid is 0 it does so for every
		// history row, otherwise for the one manga.
		final String szSqlCancel = (mid == 0) ? "UPDATE "
				+ "tbl_manga_history" + " SET " + "cate" + " = (" + "cate"
				+ " & (1<<16))  WHERE cate & 1 = 1" : new StringBuilder(80)
				.append("UPDATE ").append("tbl_manga_history")
				.append(" SET ").append("cate").append(" = (").append("cate")
				.append(" & (1<<16))  WHERE ").append("mid").append(" = ")
				.append(mid).toString();
		boolean result = false;
		try {
			m_db.execSQL(szSqlCancel);
			result = true;
		}
		catch (android.database.SQLException e) {

		}
		// With mid 0 this still calls deleteIfUnused(0), which targets only a row whose mid is 0,
		// not the rows cleared above.
		deleteIfUnused(mid);
		return result;

	}
	
	public HistoryRecord[] getAll(){
		// Reads every row whatever its cate bits; returns null when the table is empty.
		Cursor cursor = m_db.query("tbl_manga_history", null, null,
				null, null, null, null);
		HistoryRecord[] records = null;
		if( isValidCursor(cursor,1,14) == true ){
			records = new HistoryRecord[cursor.getCount()];
			cursor.moveToFirst();
			int iCount = 0;
			while( !cursor.isAfterLast() ){
				records[iCount] = new HistoryRecord();
				records[iCount].mangaId = cursor.getInt(0);
				records[iCount].mangaName = cursor.getString(1);
				records[iCount].chapterId = cursor.getInt(2);
				records[iCount].chapterName = cursor.getString(3);
				records[iCount].clipId = cursor.getInt(4);
				records[iCount].logoUrl = cursor.getString(5);
				cursor.getInt(6);
				records[iCount].readMode = cursor.getInt(7);
				records[iCount].lastUpdateTime = cursor.getString(10);
				records[iCount].lastUpdateChapterId = cursor.getInt(11);
				records[iCount].sortTime = cursor.getString(9);
				records[iCount].readTime = cursor.getString(8);
				records[iCount].type=cursor.getInt(13);
				cursor.moveToNext();
				iCount++;
			}
		}
		if( cursor != null ){
			cursor.close();
		}
		return records;
	}
	
	public HistoryRecord[] getHistories(){
		// Rows in the reading history (bit 0), newest read first; returns null when there are
		// none.
		final String selection ="cate & 1 = 1";
		final String orderBy = "readtime desc, sorttime desc";//按阅读时间插入，最前排
		Cursor cursor = m_db.query("tbl_manga_history", null, selection, null, null, null, orderBy);
		HistoryRecord[] records = null;
		if( isValidCursor(cursor,1,14) == true ){
			records = new HistoryRecord[cursor.getCount()];
			cursor.moveToFirst();
			int iCount = 0;
			while( !cursor.isAfterLast() ){
				records[iCount] = new HistoryRecord();
				records[iCount].mangaId = cursor.getInt(0);
				records[iCount].mangaName = cursor.getString(1);
				records[iCount].chapterId = cursor.getInt(2);
				records[iCount].chapterName = cursor.getString(3);
				records[iCount].clipId = cursor.getInt(4);
				records[iCount].logoUrl = cursor.getString(5);
				records[iCount].readMode = cursor.getInt(7);
				records[iCount].lastUpdateTime = cursor.getString(10);
				records[iCount].lastUpdateChapterId = cursor.getInt(11);
				records[iCount].sortTime = cursor.getString(9);
				records[iCount].readTime = cursor.getString(8);
				records[iCount].type=cursor.getInt(13);
				cursor.moveToNext();
				iCount++;
			}
		}
		if( cursor != null ){
			cursor.close();
		}
		return records;
	}
	public HistoryRecord getByMid(int mid) {
		// Matches mid only among subscribed rows, so it returns null for a row that is only in the
		// history or missing; only the first match is read.
		final String selection = "mid=" + mid+" and cate>>16 & 1 = 1";
		Cursor cursor = m_db.query("tbl_manga_history", null, selection, null,
				null, null, null);
		HistoryRecord record = null;
		if (isValidCursor(cursor, 1, 14) == true) {
			cursor.moveToFirst();
			record = new HistoryRecord();
			record.mangaId = cursor.getInt(0);
			record.mangaName = cursor.getString(1);
			record.chapterId = cursor.getInt(2);
			record.chapterName = cursor.getString(3);
			record.clipId = cursor.getInt(4);
			record.logoUrl = cursor.getString(5);
			record.hasUpdate = cursor.getInt(12) == 1 ? true : false;
			record.readMode = cursor.getInt(7);
			record.lastUpdateTime = cursor.getString(10);
			record.lastUpdateChapterId = cursor.getInt(11);
			record.sortTime = cursor.getString(9);
			record.readTime = cursor.getString(8);
			record.type=cursor.getInt(13);
		}
		if (cursor != null) {
			cursor.close();
		}
		return record;
	}
	public HistoryRecord[] getAllOrdered(){
		// Subscribed rows with upflag 1 come first, each with hasUpdate filled from column 12;
		// returns null when there are none.
		final String selection ="cate>>16 & 1 = 1";
		final String orderBy="upflag desc, readtime desc, sorttime desc";//有更新的排在前面，再按阅读时间排序
		Cursor cursor = m_db.query("tbl_manga_history", null, selection, null, null, null, orderBy);
		HistoryRecord[] records = null;
		if( isValidCursor(cursor,1,14) == true ){
			records = new HistoryRecord[cursor.getCount()];
			cursor.moveToFirst();
			int iCount = 0;
			while( !cursor.isAfterLast() ){
				records[iCount] = new HistoryRecord();
				records[iCount].mangaId = cursor.getInt(0);
				records[iCount].mangaName = cursor.getString(1);
				records[iCount].chapterId = cursor.getInt(2);
				records[iCount].chapterName = cursor.getString(3);
				records[iCount].clipId = cursor.getInt(4);
				records[iCount].logoUrl = cursor.getString(5);
				records[iCount].hasUpdate = cursor.getInt(12) == 1 ? true : false;
				records[iCount].readMode = cursor.getInt(7);
				records[iCount].lastUpdateTime = cursor.getString(10);
				records[iCount].lastUpdateChapterId = cursor.getInt(11);
				records[iCount].sortTime = cursor.getString(9);
				records[iCount].readTime = cursor.getString(8);
				records[iCount].type=cursor.getInt(13);
				cursor.moveToNext();
				iCount++;
			}
		}
		if( cursor != null ){
			cursor.close();
		}
		return records;
	}
	public int[] getSubscribedIds(){
		// Ids from column 0 of subscribed rows in no set order; returns null rather than an empty
		// array when there are none, so callers must check.
		final String selection ="cate>>16 & 1 = 1";
		Cursor cursor = m_db.query("tbl_manga_history", null, selection, null, null, null, null);
		int[] records = null;
		if( isValidCursor(cursor,1,14) == true ){
			records = new int[cursor.getCount()];
			cursor.moveToFirst();
			int iCount = 0;
			while( !cursor.isAfterLast() ){
				records[iCount] = cursor.getInt(0);
				cursor.moveToNext();
				iCount++;
			}
		}
		if( cursor != null ){
			cursor.close();
		}
		return records;
	}
	
	/**
	 * 根据漫画id取得记录
	 * @param iMangaId 漫画id
	 * @return History record
	 */
	public HistoryRecord findByMid(int iMangaId){
		// Matches mid whatever the cate bits, so it also finds rows with cate 0. hasUpdate stays
		// false because column 12 is not read here.
		final String selection = "mid=" + iMangaId;
		Cursor cursor = m_db.query("tbl_manga_history", null, selection, null, null, null, null);
		HistoryRecord record = null;
		if( isValidCursor(cursor,1,14) == true ){
			record = new HistoryRecord();
			cursor.moveToFirst();
			
			record.mangaId = cursor.getInt(0);
			record.mangaName = cursor.getString(1);
			record.chapterId = cursor.getInt(2);
			record.chapterName = cursor.getString(3);
			record.clipId = cursor.getInt(4);
			record.logoUrl = cursor.getString(5);
			record.readMode = cursor.getInt(7);
			record.lastUpdateTime = cursor.getString(10);
			record.lastUpdateChapterId = cursor.getInt(11);
			record.sortTime = cursor.getString(9);
			record.readTime = cursor.getString(8);
			record.type=cursor.getInt(13);
		}
		if( cursor != null ){
			cursor.close();
		}
		return record;
	}
	
	/**
	 * 取得bookmark中最新一条history记录
	 */
	public HistoryRecord getLatest(){
		final String selection ="cate>>16 & 1 = 1";
		final String orderBy ="readtime desc, sorttime desc";//按阅读时间插入，最前排
		// With LIMIT 1 the loop runs at most once; the record created before it is replaced inside
		// the loop.
		final String limit =" 1 ";
		Cursor cursor = m_db.query("tbl_manga_history", null, selection, null, null, null, orderBy,limit);
		HistoryRecord latestRecord = null;
		if( isValidCursor(cursor,1,14) == true ){
			latestRecord = new HistoryRecord();
			cursor.moveToFirst();
			while( !cursor.isAfterLast() ){
				latestRecord = new HistoryRecord();
				latestRecord.mangaId = cursor.getInt(0);
				latestRecord.mangaName = cursor.getString(1);
				latestRecord.chapterId = cursor.getInt(2);
				latestRecord.chapterName = cursor.getString(3);
				latestRecord.clipId = cursor.getInt(4);
				latestRecord.logoUrl = cursor.getString(5);
				latestRecord.hasUpdate = cursor.getInt(12) == 1 ? true : false;
				latestRecord.readMode = cursor.getInt(7);
				latestRecord.lastUpdateTime = cursor.getString(10);
				latestRecord.lastUpdateChapterId = cursor.getInt(11);
				latestRecord.sortTime = cursor.getString(9);
				latestRecord.readTime = cursor.getString(8);
				latestRecord.type=cursor.getInt(13);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return latestRecord;
	}
	
	public MangaHistoryDao(){
		// The object stays unusable until open succeeds.
		m_db = null;
		m_context = null;
	}
	

	
	/**
	 * 连接数据库
	 */
	public boolean open(Context context){
		// The context is stored even if opening fails. A null helper returns false, and a
		// SQLException from getWritableDatabase resets m_db to null and returns false.
		m_context = context;
		boolean result = false;
		SQLiteOpenHelper helper = HistoryDbHelper.getInstance();
		if( helper != null ){
			try {
				m_db = helper.getWritableDatabase();
				if(m_db != null){
					result = true;
				}
			}
			catch( SQLException e ){
				m_db=null;
			}
		}
		
		return result;
	}
	
	/**
	 * 判断订阅记录是否存在
	 * @param iMangaId 漫画id
	 */
	public boolean exists(int iMangaId){
		// True only for a subscribed row; a history-only row for the same manga gives false.
		final String selection ="cate>>16 & 1 = 1 and mid = " + iMangaId;
		Cursor cursor = m_db.query("tbl_manga_history", null, selection, null, null, null, null);
		boolean exist = false;
		if( isValidCursor(cursor,1,14) ){
			exist = true;
		}
		if( cursor != null ){
			cursor.close();
		}
		return exist;
	}
	
	/**
	 * 订阅
	 */
	public boolean subscribe(int iMangaId){
		// Sets bit 16 on an existing row. Nothing is inserted, so with no row for iMangaId this
		// still returns true.
		final String szSqlCancel = new StringBuilder(80)
			.append("UPDATE ").append("tbl_manga_history")
			.append(" SET ").append("cate").append(" = (").append("cate")
			.append("|(1<<16))  WHERE ").append("mid").append(" = ").append(iMangaId)
			.toString();
		
		boolean result = false;
		try {
			m_db.execSQL(szSqlCancel);
			result = true;
		}
		catch (android.database.SQLException e) {

		}

		return result;
	}
	
	
	public boolean subscribeAt(int iMangaId,String szSortTime,String szReadTime){
		String szSql=null;
		final ArrayList<Object> bindArgs = new ArrayList<Object>();
		// Placeholders are appended in the same order as bindArgs, so the sorttime ? (when
		// present) comes before the readtime ?. Example: both times null gives no bind arguments
		// and sorttime becomes the sentinel.
		if(szSortTime!=null){
			szSql="UPDATE tbl_manga_history SET cate = (cate|(1<<16))" + ", sorttime = ?";
			bindArgs.add(szSortTime);
		}else{
			szSql ="UPDATE tbl_manga_history SET cate = (cate|(1<<16))" + ", sorttime = '9999-12-12 23:59:59'";
		}
		
		if(szReadTime!=null){
			szSql=szSql + ", readtime = ?";
			bindArgs.add(szReadTime);
		}
		
		szSql=szSql + " WHERE mid = " + iMangaId;

		boolean result = false;
		try {
			m_db.execSQL(szSql, bindArgs.toArray());
			result = true;
		}
		catch (android.database.SQLException e) {

		}

		return result;
	}
	
	/**
	 * 更新章节信息
	 */
	public boolean updateReadProgress(int iMangaId, int iChapterId,int iClipId,String szChapterName){
		// Readmode 0 still goes through RecordManager.getScreenValue, so the high half of readmode
		// is rewritten with the value for 0.
		return updateReadRecord( iMangaId, iChapterId, iClipId, szChapterName, 0);
	}
	/**
	 * Moves a manga to a chapter and clip, stamps readtime with now, resets sorttime to the
	 * sentinel, sets bit 0 so the row joins the history, and replaces the high 16 bits of
	 * readmode. Example: readmode 0x00020001 with screen value 3 gives 0x0001 | (3 << 16) =
	 * 0x00030001. A missing row still counts as success.
	 */
	public boolean updateReadRecord(int iMangaId, int iChapterId,int iClipId,String szChapterName,int iReadmode){
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		final long t = System.currentTimeMillis();
		final Date d = new Date(t);
		final String szReadTime = sdf.format(d);//阅读时间
		
		final int iScreenValue = RecordManager.getScreenValue(m_context,iReadmode);

		final String szSql = new StringBuilder(128).append("UPDATE ")
				.append("tbl_manga_history").append(" SET ").append("cid")
				.append(" = ").append(iChapterId).append(", ").append("clipid")
				.append(" = ").append(iClipId).append(", ").append("readtime")
				.append(" = '").append(szReadTime).append("', ")
				.append("cname").append(" = ?")
				.append(", ").append("sorttime")
				.append(" = '9999-12-12 23:59:59', ").append("cate")
				.append(" = (").append("cate").append("|1) , ")
				.append("readmode").append(" = ((").append("readmode")
				.append(" & 65535) | (").append(iScreenValue).append(" << 16 ))  ")
				.append("WHERE ").append("mid").append(" = ").append(iMangaId)
				.toString();

		boolean result = false;
		try {
			// The chapter name is bound as a parameter so quotes in it do not break the statement;
			// the other values are numbers or the formatted time.
			m_db.execSQL(szSql, new Object[] { szChapterName });
			result = true;
		}
		catch (android.database.SQLException e) {

		}
		if (result == true) {
			ReadStoreHolder.readProgressStore.setLastRead(iMangaId, iChapterId);
		}

		return result;
	}
	/**
	 * Pairs with commitTransaction and endTransaction; the other methods run in between share the
	 * transaction because they use the same m_db.
	 */
	public void beginTransaction() {
		if ( m_db != null) {
			m_db.beginTransaction();
		}
	}
	
	/**
	 * Compares a stored record with fresh chapter data for the same manga, copies any differences
	 * into both the record object and the row, and returns true when anything changed. It returns
	 * false at once for a different mangaId. Only upflag can be raised here, never cleared.
	 */
	public boolean mergeChapter(HistoryRecord historyRecord, ChapterInfo2 chapterInfo){
		if(historyRecord.mangaId!=chapterInfo.mangaId){
			return false;
		}
		
		ContentValues updateValues = new ContentValues();
		boolean modified = false;
		
		boolean tmpTag;
		// When lastUpdateTime is "0", no dates are parsed: the flag is raised only when the newest
		// chapter is exactly one past the reader's and a last update chapter id is stored.
		// Example: chapterId 41, lastChapterId 42 and lastUpdateChapterId 40 give true; with
		// lastUpdateChapterId 0 they give false.
		if((chapterInfo.lastChapterId!=historyRecord.chapterId ||  historyRecord.hasUpdate == false) && historyRecord.lastUpdateTime.equals("0")){
				if(chapterInfo.lastChapterId==historyRecord.chapterId+1 ){
					if(historyRecord.lastUpdateChapterId==0){
						tmpTag = false;
					}else{
						tmpTag = true;
					}
				}else{
					tmpTag = false;
				}
		}else if(chapterInfo.lastChapterId!=historyRecord.chapterId ||  historyRecord.hasUpdate == false){// 如果当前history尚无更新标记,或漫画数据库记录的章节Id与读者的不一致
			SimpleDateFormat fmt;
			// The stored time picks the pattern by whether it contains ':', and that pattern
			// parses both strings. SimpleDateFormat.parse(String) reads from the start and may
			// stop early, so a full date-time read with the date-only pattern compares by date
			// alone.
			if( historyRecord.lastUpdateTime.contains(":") == false ){
				fmt  = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			}else{
				fmt  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			}
			try {
				Date date_chapter = fmt.parse(chapterInfo.lastUpdateTime);
				Date date_history = fmt.parse(historyRecord.lastUpdateTime);
				if ( date_chapter.after(date_history) == true) {//如果当前漫画记录的更新时间比已有记录新
					if(historyRecord.chapterId != chapterInfo.lastChapterId ){// 如果当前记录的最后阅读章节ID与漫画章节ID不相等，则说明当前记录为更新
						tmpTag = true;
					} else {
						tmpTag = false;
					}
				}else{
					tmpTag = false;
				}
			}catch (Exception e) {
				// Any parse failure, including a null chapter time, counts as no update.
				tmpTag = false;
			}
		}else{
			tmpTag = false;
		}
		boolean updateFlag = tmpTag;
		
		// hasUpdate is also set in memory so the caller's record matches the row.
		if ( updateFlag == true && historyRecord.hasUpdate == false) {
			historyRecord.hasUpdate = true;
			updateValues.put("upflag", "1");
		}
		{
			String szLogoUrl;
			// A non-empty custom logo takes precedence over the normal logo.
			if(!TextUtils.isEmpty(chapterInfo.customLogoUrl)){
				szLogoUrl=chapterInfo.customLogoUrl;
			}else{
				szLogoUrl=chapterInfo.logoUrl;
			}
			if (szLogoUrl.equals(historyRecord.logoUrl) == false) {
				historyRecord.logoUrl = szLogoUrl;
				updateValues.put("logoUrl", szLogoUrl);
			}
		}

		
		// Stored through ContentValues, which binds the value, so quotes are kept as they are.
		String szMangaName = chapterInfo.mangaName;
		if (szMangaName.equals(historyRecord.mangaName) == false) {
			historyRecord.mangaName = szMangaName;
			updateValues.put("mname", szMangaName);
		}

		if (historyRecord.lastUpdateChapterId != chapterInfo.lastChapterId) {
			historyRecord.lastUpdateChapterId = chapterInfo.lastChapterId;
			updateValues.put("lastupcid", chapterInfo.lastChapterId);
			// The new latest chapter goes to readProgressStore before the row itself is written
			// below.
			ReadStoreHolder.readProgressStore.setLastUpdate(chapterInfo.mangaId, chapterInfo.lastChapterId);
		}

		if (historyRecord.lastUpdateTime.equals(chapterInfo.lastUpdateTime) == false) {
			historyRecord.lastUpdateTime = chapterInfo.lastUpdateTime;
			updateValues.put("lastuptime", chapterInfo.lastUpdateTime);
		}
		// pinned has no column written here; a change only makes the result true.
		if (historyRecord.pinned != chapterInfo.pinned) {
			modified = true;
			historyRecord.pinned = chapterInfo.pinned;
		}

		// All changed columns go out in one update keyed by mid, and its row count is ignored.
		if (updateValues.size() != 0) {
			int id = historyRecord.mangaId;
			String[] args = { Integer.toString(id) };
			m_db.update("tbl_manga_history",
					updateValues, "mid = ?", args);
			modified = true;
		}
		return modified;
	}

	public int deleteByMid(int iMangaId) {
		// Deletes only when cate is 0, meaning neither subscribed nor in the history; otherwise no
		// rows are removed and the progress store is left alone.
		String[] args = { Integer.toString(iMangaId), "0" };
		int result = m_db.delete("tbl_manga_history", "mid = ? and cate = ?",
				args);
		if(result>0){
			ReadStoreHolder.readProgressStore.clearProgress(iMangaId);
		}
		return result;
	}
	public int deleteIfUnused(int iMangaId){
		// Deletes only when open has set a context and DownloadInfoDb has no info for the manga,
		// and deleteByMid still requires cate 0. Returns the number of rows removed, which is 0 in
		// every other case.
		int result=0;
		if(m_context!=null){
			DownloadInfoDb downloadInfoDb = DownloadInfoDb.getInstance();
			downloadInfoDb.isReady();
			//检测漫画,是否非下载
			if( downloadInfoDb.getInfosByMid(iMangaId) == null ){
				synchronized( DownloadInfoDb.getInstance() ){

				}
				// 非下载则删除
				result =deleteByMid(iMangaId);
			}
		}
		return result;
	}
	public void unsubscribeList(List<Integer> ids) {
		// A null or empty list returns before any transaction starts.
		if (ids == null || ids.isEmpty()) {
			return;
		}

		m_db.beginTransaction();

		try {
			// Each unsubscribe swallows its own SQLException, so one failing id does not stop the
			// rest, and the transaction is committed unless a runtime exception escapes.
			for (Integer id : ids) {
				unsubscribe(id);
			}

			m_db.setTransactionSuccessful();
		}
		finally {
			m_db.endTransaction();
		}
	}

	public void endTransaction() {
		if ( m_db != null) {
			m_db.endTransaction();
		}
	}
	
	/**
	 * 执行sql语句
	 * @param szSql sql语句
	 */
	public boolean execRaw(String szSql){
		// Runs the statement with no bind arguments and returns false on SQLException; execSQL
		// returns no rows, so a SELECT here yields nothing.
		boolean result = false;
		try{
			m_db.execSQL(szSql);
			result = true;
		}
		catch (android.database.SQLException e) {

		}
		return result;
	}
}
