/*
 * Background cache cleanup: startClean runs a CleanTask that prunes old files in several
 * directories and stale chapter image folders, then stores the day of the run in default shared
 * preferences. A silent run is skipped unless more than one day has passed since the stored day,
 * and it keeps recently used chapters; a non-silent run clears every eligible chapter, the Fresco
 * disk caches and the logo and thumbnail folders, and shows a toast. attachContext must be called
 * before startClean, because the silent check and the post-run step both read appContext.
 */
package cn.elvetro.manga.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.Toast;

import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.ui.R;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 缓存清理
 */
public class CacheCleaner implements CacheCleaning {
	
	/**
	 * Application context from attachContext; startClean and onPostExecute read it.
	 */
	private Context appContext;
	/**
	 * Last started task; startClean checks it to avoid two runs overlapping.
	 */
	private CleanTask cleanTask;
	
	/**
	 * 删除过期文件
	 * @param path 文件或目录路径
	 * @param days 天数
	 */
	private void deleteExpiredFiles(String path, int days) {
		if(TextUtils.isEmpty(path)) {
			return ;
		}
		
		File file = new File(path);
		if(!file.exists()) {
			return ;
		}
		
		if(file.isFile()) {
			deleteIfExpired(file, days);
		} else if(file.isDirectory()) {
			// Only direct child files are checked; subdirectories are neither descended into nor
			// deleted.
			File[] testFiles = file.listFiles();
			if(testFiles != null) {
				for(File testFile: testFiles) {
					if(!testFile.isFile()) {
						continue;
					}
					
					deleteIfExpired(testFile, days);
				}
			}

			//如果文件夹空了，删除
			testFiles = file.listFiles();
			// The directory itself is removed once it has no entries left, including when it was
			// already empty.
			if(testFiles == null || testFiles.length == 0) {
				file.delete();
			}
		}
	}
	
	/**
	 * 删除过期文件
	 * @param file 要检查的文件
	 * @param days 天数
	 */
	private void deleteIfExpired(File file, int days) {
		if(!file.exists()) {
			return ;
		}
		
		//文件过期了，删除
		long now = System.currentTimeMillis();
		long modifyTime = file.lastModified();
		// Age is counted in whole days by integer division, so a file last modified 6.9 days ago
		// gives 6 and is kept when days is 7.
		if((now - modifyTime)/86400000L >= days) {
			file.delete();
		}
	}
	
	/**
	 * 清理过期的临时文件
	 */
	private void cleanTemp(){
		deleteExpiredFiles(PathConfig.getVideoDir(), 7);
	}
	
	/**
	 * 清理APP缓存数据
	 */
	private void cleanCache(){
		deleteExpiredFiles(PathConfig.getAppsDir(), 7);
	}
	
	/**
	 * 清理过期的漫画缓存
	 * @param clearAll 是否清理所有
	 */
	private void cleanStaleChapters(boolean clearAll) {
		String mangaCacheDir = PathConfig.getCacheDir();
		File mangaCacheFile = new File(mangaCacheDir);
		if(!mangaCacheFile.exists() || !mangaCacheFile.isDirectory()) {
			return ;
		}
		File[] bookPaths = mangaCacheFile.listFiles();
		if(bookPaths == null) {
			return ;
		}
		
		// Maps manga ID to the chapter last read; a missing manga reads back as 0, and a later
		// record for the same manga overwrites an earlier one.
		SparseIntArray readChapterMap = new SparseIntArray();
		//读取当前所有阅读过的章节
		MangaLocalList localList = new MangaLocalList();
		if(localList.open(appContext)) {
			MangaHistoryDao.HistoryRecord[] records = localList.getAll();
			if(records != null) {
				for(MangaHistoryDao.HistoryRecord record: records) {
					// Records without a positive chapter ID are left out, so those mangas count as
					// having no current chapter.
					if(record.chapterId > 0) {
						readChapterMap.put(record.mangaId, record.chapterId);
					}
				}
			}
		}
		
		//清理过期的漫画图片目录
		int bookCount = bookPaths.length;
		int chapterCount;
		int i, j;
		int mangaId, chapterId;
		int localChapterId;
		File bookPathFile;
		File[] localChapterFiles;
		File[] fileList;
		File chapterOrderFile;
		long lastModifyDate;
		for(i = 0; i < bookCount; i++) {
			if(bookPaths[i] == null || !bookPaths[i].isDirectory()) {
				continue;
			}
			
			//读取漫画ID
			mangaId = -1;
			try{
				// A folder whose name is not a number keeps -1 and is skipped by the check below.
				mangaId = Integer.valueOf(bookPaths[i].getName());
			}catch(NumberFormatException e) {}
			
			if(mangaId <= 0) {
				continue;
			}
			
			String bookPath = bookPaths[i].getPath();
			localChapterId = readChapterMap.get(mangaId);
			bookPathFile = new File(bookPath);
			if(bookPathFile.exists() && bookPathFile.isDirectory()) {
				localChapterFiles = bookPathFile.listFiles();
				if(localChapterFiles != null) {
					chapterCount = localChapterFiles.length;
					for(j = 0; j < chapterCount; j++) {
						if(localChapterFiles[j] == null || !localChapterFiles[j].isDirectory()) {
							continue;
						}
						
						//读取章节ID或标识
						chapterId = -1;
						try{
							chapterId = Integer.valueOf(localChapterFiles[j].getName());
						}catch(NumberFormatException e) {}
						//只处理ID大于65535或为0的章节目录
						if(chapterId > 65535 || chapterId == 0 ) {
							boolean cleanable = false;
							//全部清理
							if(clearAll) {
								cleanable = true;
							}
							else{
								//当前阅读的章节
								if(localChapterId != 0 && localChapterId == chapterId) {
									// The upper 16 bits hold a type: for example 196609 is
									// 0x30001, giving type 3, so that folder is deleted even
									// though it is the current chapter.
									int chapterType = (chapterId >> 16) & 0x0000FFFF;
									if(chapterType == 3) {
										cleanable = true;
									}
									else {
										 //计算最后修改时间
									    long currentDate = System.currentTimeMillis();
									    lastModifyDate = localChapterFiles[j].lastModified();
										//10天未使用，删除
										if((currentDate - lastModifyDate)/(1000*60*60*24) >= 10) {
											cleanable = true;
										}
									}
								}
								else {
									// Any chapter folder that is not the manga's current chapter
									// is deleted, even if it was used recently.
									cleanable = true;
								}
							}
							
							if(cleanable) {
								FileUtil.deleteRecursively(localChapterFiles[j]);
							}
						}
					}
				}
			}
			
			//检查是否需要删除
			fileList = bookPaths[i].listFiles();
			// The manga folder is removed when it is empty or holds only chaporder.dat, which is
			// deleted first so the directory delete can succeed.
			if(fileList == null || fileList.length == 0) {
				bookPaths[i].delete();
			}
			else if(fileList.length == 1 && fileList[0].getName().equals("chaporder.dat")) {
				chapterOrderFile = fileList[0];
				chapterOrderFile.delete();
				
				bookPaths[i].delete();
			}
		}
	}
	
	/**
	 * 清理过期的日志
	 */
	private void cleanLogs(){
		deleteExpiredFiles(PathConfig.getUploadLiveDir(), 7);
	}
	
	/**
	 * 开始清理
	 * @param silent 是否静默清理
	 */
	public void startClean(boolean silent) {
		//如果正在清理
		if(cleanTask != null && 
				cleanTask.getStatus() != AsyncTask.Status.FINISHED) {
			return ;
		}

		//检查缓存清理时间间隔下否过期
		if(silent){
		    // Both dates are cut to whole days, so the difference must exceed one day: a clean
		    // recorded yesterday gives exactly one day and is skipped.
		    SimpleDateFormat dataFormater = new SimpleDateFormat("yyyy-MM-dd");
		    Context globalContext = appContext.getApplicationContext();
		    String defValue = "2011-06-01";
		    String cleanDate = PreferenceManager.getDefaultSharedPreferences(globalContext).
		            getString("lastcleancache", defValue);
		    String currentDate = dataFormater.format(new Date()).toString();
		    boolean cleanable = false;
		    try {
		        long intervalMillis = 24*60*60*1000;//1天时间间隔
		        Date cleanedDate = dataFormater.parse(cleanDate);
		        Date nowDate = dataFormater.parse(currentDate);
		        if((nowDate.getTime() - cleanedDate.getTime()) > intervalMillis) {
		            cleanable = true;
		        }
		        else{
		            cleanable = false;
		        }
		    } catch (ParseException e) {
		        // An unparsable stored date blocks silent cleaning.
		        cleanable = false;
		    }
		    if(!cleanable){
		        return ;
		    }
		}
		
		//开始后台线程清理
		if(cleanTask != null) {
			cleanTask.cancel(true);
		}
		// Only a non-silent run (clearAll) empties everything; a silent one keeps the current
		// chapters.
		cleanTask = new CleanTask(silent);
		cleanTask.executeOnThreadPool();
	}
	
	public void attachContext(Context context) {
		// Holding the application context keeps the cleaner from retaining an Activity.
		this.appContext = context.getApplicationContext();
	}
	
	/**
	 * 清理缓存后台执行类
	 */
	private class CleanTask extends ThreadPoolTask<Void, Void, Void> {

		private boolean silent;
		
		public CleanTask(boolean silent) {
			this.silent = silent;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			boolean clearAll = !silent;

			cleanTemp();
			cleanStaleChapters(clearAll);
			cleanCache();
			cleanLogs();

			String thumbPath = PathConfig.getTempDir();
			// The temp folder is emptied on every run, silent or not.
			FileUtil.clearDirectory(thumbPath);

			if(clearAll) {
				//清理图片缓存
				Fresco.getImagePipeline().clearDiskCaches();
				
				//清理UI图文件
				String logoPath = PathConfig.getLogoDir();
				FileUtil.clearDirectory(logoPath);
				
				//清理封面图文件
				thumbPath = PathConfig.getThumbDir();
                // The thumbnail path is removed with deletePath, while the logo folder is only
                // emptied with clearDirectory.
                FileUtil.deletePath(thumbPath);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(!silent) {
				Toast.makeText(appContext, appContext.getString(R.string.f_cachecleaned), Toast.LENGTH_SHORT).show();
			}
			
			//记录缓存清理时间
			SimpleDateFormat dataFormater = new SimpleDateFormat("yyyy-MM-dd");
		    String cleanDate =dataFormater.format(new Date()).toString();
			Context globalContext = appContext.getApplicationContext();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(globalContext).edit();
            editor.putString("lastcleancache", cleanDate);
            editor.commit();
		}
	}
}
