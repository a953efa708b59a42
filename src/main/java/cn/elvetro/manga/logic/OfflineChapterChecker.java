/*
 * Rebuilds local download and favorite records from chapter files found on disk. check() stores
 * mode, context, listener and target directories in fields, then may stop early: in auto mode
 * after its one-shot preference has been used, when no download directory exists, or while
 * UiSettings.enabled is set. Otherwise LoadChaptersTask runs on the thread pool. It scans each
 * numeric comic directory for chapter folders and .buka files, merges chapter order files, and
 * builds list items from reading records or local history. It then asks the server to name
 * untitled comics, updates the local list and the download database, and shows a result dialog.
 * startCheck instead hands targetDirs to BatchLoadTask, whose CheckDoneListener reloads the
 * library and clears context and callback.
 */
package cn.elvetro.manga.logic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ComicLibrary;
import app.cache.PageIndex;
import app.cache.PageLoader;
import app.support2.FileUtil;
import app.support2.IndexFile;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.UiSettings;

public class OfflineChapterChecker {
	/**
	 * Set by check and read by startCheck and both tasks for toasts, dialogs and resources;
	 * CheckDoneListener sets it back to null.
	 */
	Context context;
	CheckListener callback;
	ArrayList<String> targetDirs;
	/**
	 * True for unattended checks: toasts are suppressed and the checkdownloaded preference limits
	 * the check to one run.
	 */
	private boolean autoMode;
	
	/**
	 * Completion marker given to BatchLoadTask: reloads the comic library, reports
	 * onCheckResult(false), then drops context and callback, so check must be called again before
	 * this checker can show anything.
	 */
	class CheckDoneListener implements Marker {
		@Override
		public void onDone() {
			ComicLibrary.getInstance().reload();
			if(callback != null) {
				callback.onCheckResult(false);
			}
			context = null;
			callback = null;
		}
	}

	/**
	 * Starts the batch load of targetDirs unless UiSettings.enabled is set; in that case only a
	 * manual check shows a toast, nothing runs and the callback is not told.
	 */
	final void startCheck() {
		boolean running;
		// The static flag is read while holding the UiSettings instance lock.
		synchronized (UiSettings.getInstance()) {
			running = UiSettings.enabled;
		}
		if(running) {
			if(!autoMode) {
				Toast toast = Toast.makeText(context, context.getResources().getString(R.string.download_imagenotfound), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			return;
		}
		new BatchLoadTask(context, targetDirs, new CheckDoneListener()).executeOnThreadPool();
	}

	public void check(boolean automode, Context cx, CheckListener cb, ArrayList<String> directories) {
		// Fields are filled first because startCheck and the task read these fields rather than
		// parameters.
		autoMode = automode;
		context = cx;
		callback = cb;
		targetDirs = directories;

		// In auto mode the preference defaults to true and is turned off right below, so only the
		// first auto call scans; later auto calls only run startCheck when directories are given,
		// then call onDone.
		if(autoMode) {
			SharedPreferences sharedPrefer = PreferenceManager.getDefaultSharedPreferences(cx.getApplicationContext()); 
			boolean needCheck = sharedPrefer.getBoolean("checkdownloaded", true);
            if(!needCheck) {
                if(directories != null) {
                    startCheck();
                }
                if(callback != null) {
                    callback.onDone();
                }
                return;
            }
			
			sharedPrefer = PreferenceManager.getDefaultSharedPreferences(cx.getApplicationContext());
			SharedPreferences.Editor editor = sharedPrefer.edit();
			editor.putBoolean("checkdownloaded", false);
			// commit writes synchronously, so the flag is off before any scan begins.
			editor.commit();
		}
		
		File downloadDir = new File(PathConfig.getDownloadDir());
		
		// With no download directory, a manual check either batches the given directories or
		// toasts that nothing was found; an auto check continues only when a reading record file
		// exists, because it can build items from those records.
		if(!downloadDir.exists()) {
			if(!autoMode) {
				if(directories != null) {
					startCheck();
					if(callback != null) {
						callback.onDone();
					}
				}
				else {
					Toast toast = Toast.makeText(context, context.getResources().getString(R.string.download_notfound), Toast.LENGTH_LONG); 
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					if(callback != null) {
						callback.onDone();
					}
				}
				return;
			} else {
				File readRecordFile = new File(PathConfig.getReadingRecordFile());
				if(!readRecordFile.exists()) {
					if(directories != null) {
						startCheck();
					}
					if(callback != null) {
						callback.onDone();
					}
					return;
				}
			}
		}
		
		// Same busy test as startCheck, but here the callback gets onDone so the caller is not
		// left waiting.
		boolean running = false;
    	synchronized (UiSettings.getInstance()) {
    		running = UiSettings.enabled;
		}
    	if(running) {
    		if(!autoMode) {
    	    	Toast toast = Toast.makeText(context, context.getResources().getString(R.string.download_imagenotfound), Toast.LENGTH_LONG); 
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
    		}
    		if(callback != null) {
				callback.onDone();
			}
    		return;
    	}

        LoadChaptersTask task = new LoadChaptersTask();
        task.executeOnThreadPool();
	}
	
	/**
	 * onCheckResult comes from the batch completion marker; onDone comes from the early exits in
	 * check and from the task's result handling.
	 */
	public interface CheckListener {
        void onCheckResult(boolean hasError);
        void onDone();
    }
	
	/**
	 * Background scan whose fields carry state between doInBackground, applyServerUpdates and
	 * onPostExecute; onPreExecute must succeed in opening the local list first or failed is set.
	 */
	class LoadChaptersTask extends ThreadPoolTask<Void, Object, Object> {
		final OfflineChapterChecker outer = OfflineChapterChecker.this;
		/**
		 * Set to 1 only by onPreExecute when the local list cannot be opened.
		 */
		private int failed = 0;
    	/**
    	 * Per comic id, the newest .buka chapter id seen while scanning, used by mergeChapterOrder
    	 * to pick an archive.
    	 */
    	private HashMap<Integer, Integer> chapterVersions = new HashMap<Integer, Integer>();
		/**
		 * Comic ids whose order file gives no name, stored as both key and value; entries are
		 * removed once the server supplies a title.
		 */
		private HashMap<Integer, Integer> unnamedDirs = new HashMap<Integer, Integer>();

        private MangaLocalList store;
		private ProgressDialog progressDialog;
		private ArrayList<VolumeInfo> dirEntries = null;
		private ArrayList<ChapterItem> chapterItems = null;
		/**
		 * loadedCount is the running chapter count shown in progress; currentDirId remembers whose
		 * order file is cached in chapterOrder.
		 */
		private int loadedCount, currentDirId = 0;
        private MangaInfo2 chapterOrder;

        // Compares the high 16 bits first, then the low 16 bits of both values.
        private int pickNewerVersion(int left, int right) {
            int leftMajor = left >> 16 & 0xFFFF;
            int rightMajor = right >> 16 & 0xFFFF;
            int leftMinor = left & 0xFFFF;
            int rightMinor = right & 0xFFFF;
            // The masks make each half an unsigned 0..65535 value. With equal majors the larger
            // minor wins and ties return right, e.g. (0x00010003, 0x00010003) returns right.
            if(leftMajor == rightMajor) {
                return leftMinor <= rightMinor ? right : left;
            }
            // For example, pickNewerVersion(0x00020000, 0x00010005) returns left (0x00020000).
            return leftMajor > rightMajor ? left : right;
        }

        /**
         * Copies the chaporder.dat entry out of the comic's newest .buka archive into the comic's
         * download directory. This happens when no order file is there, when the archive's upNo is
         * higher, or when pickNewerVersion favors its lastUpChapterId; otherwise the file on disk
         * is kept.
         */
        private void mergeChapterOrder(int comicId) {
            if(!chapterVersions.containsKey(comicId)) return;
            String orderFilePath = PathConfig.getDownloadSubDir(comicId);
            // The archive path is the comic's download directory, the version number and ".buka";
            // version 1234 gives that directory plus "1234.buka".
            String currentVersionFile = String.format("%s%d%s", PathConfig.getDownloadSubDir(comicId), chapterVersions.get(comicId), ".buka");
            MangaInfo2 sourceOrder = null;
            if(FileUtil.isPathValid(currentVersionFile)) {
                IndexFile indexFile = new IndexFile();
                if(indexFile.loadFromFile(currentVersionFile)) {
                    InputStream stream = indexFile.openEntry("chaporder.dat");
                    sourceOrder = MangaInfo2.parseStream(stream);
                }
            }
            // No recorded version, no archive, no loadable archive or no parsable entry leaves the
            // disk untouched.
            if(sourceOrder == null) return;

            String targetPath = String.format("%s%s", orderFilePath, "chaporder.dat");
            MangaInfo2 targetOrder = MangaInfo2.loadFromFile(targetPath);
            if(targetOrder == null) {
                MangaInfo2.saveToFile(sourceOrder, targetPath);
                return;
            }

            if(sourceOrder.upNo > targetOrder.upNo) {
                MangaInfo2.saveToFile(sourceOrder, targetPath);
                return;
            }
            // Equal ids also take this branch, since the tie returns the target's value which
            // equals the source's, so the file is rewritten.
            int newestChapterId = pickNewerVersion(sourceOrder.lastUpChapterId, targetOrder.lastUpChapterId);
            if(newestChapterId == sourceOrder.lastUpChapterId) {
                MangaInfo2.saveToFile(sourceOrder, targetPath);
                return;
            }
        }

        private void insertRecord(int mangaId, int chapterId, int fileSize, int pageCount, String dirName, int kind) {
            // Status is 3 when both sizes agree and 4 otherwise; the stored title has the chapter
            // text and the order file's link title on two lines.
            int status = 3;
            if(fileSize != pageCount) {
                status = 4;
            }
            String title = getChapterTitle(mangaId, chapterId, true);
            DownloadInfoDb.getInstance().insertDownload(mangaId, chapterId, fileSize, pageCount, status, dirName, title, kind, null, 0);
        }

        /**
         * Keeps the newer of the stored and new value per comic, as judged by pickNewerVersion.
         */
        private void recordVersion(int orderId, int version) {
            if(chapterVersions.containsKey(orderId)) {
                int existingValue = chapterVersions.get(orderId);
                chapterVersions.put(orderId, pickNewerVersion(existingValue, version));
            } else {
                chapterVersions.put(orderId, version);
            }
        }

        /**
         * Loads a comic's chapter order only when the id differs from the cached one, trying the
         * download copy and then the cache copy; chapterOrder is null when neither loads. Callers
         * read chapterOrder right after calling this.
         */
        private void loadChapterOrder(int comicId) {
            if(currentDirId != comicId) {
                currentDirId = comicId;
                String fileName = PathConfig.getDownloadSubDir(comicId) + "chaporder.dat";
                chapterOrder = MangaInfo2.loadFromFile(fileName);
                if(chapterOrder == null) {
                    fileName = PathConfig.getCacheSubDir(comicId) + "chaporder.dat";
                    chapterOrder = MangaInfo2.loadFromFile(fileName);
                }
            }
        }

        /**
         * Starts from the text BukaUtils gives for the chapter id, then looks for the chapter's
         * link in the order file. With withRootTitle both go on two lines; without it the link
         * title is used unless empty. Without an order file or links the root text alone is
         * returned.
         */
        private String getChapterTitle(int mangaId, int chapterId, boolean withRootTitle) {
            // Context is null once the batch completion marker has run.
            if(OfflineChapterChecker.this.context == null) return "";
            String rootTitle = BukaUtils.resolveOrFormatText(OfflineChapterChecker.this.context, "", chapterId);
            loadChapterOrder(mangaId);
            if(chapterOrder == null || chapterOrder.chapterLinks == null || chapterOrder.chapterLinks.length < 1) {
                return rootTitle;
            }
            for(MangaInfo2.ChapterLink chapterLink : chapterOrder.chapterLinks) {
                if(chapterLink.chapterId == chapterId) {
                    if(withRootTitle) {
                        return String.format("%s\n%s", rootTitle, chapterLink.title);
                    } else {
                        if(chapterLink.title.equals("") == false) {
                            return chapterLink.title;
                        }
                        return rootTitle;
                    }
                }
            }
            // Reached when links exist but none has this chapter id.
            return "";
        }

        /**
         * Lists one comic's directory. Numeric subfolders become kind 1 chapters only when
         * loadPageInfo finds their first and last page. Numeric names ending in ".buka" become
         * kind 2 chapters sized by the stream's available() count. Other names are skipped, and
         * null is returned when the directory is unusable, empty or yields no chapter.
         */
        private ArrayList<ChapterFile> scanChapters(int comicId) {
			String comicDir = PathConfig.getDownloadSubDir(comicId);
			File directoryFile = new File(comicDir);
			if(!FileUtil.canReadWrite(directoryFile)) return null;

			File[] subEntries = directoryFile.listFiles();
			if(subEntries == null || subEntries.length == 0) {
				return null;
			}

            ArrayList<ChapterFile> chapterList = new ArrayList<ChapterFile>();
			for(File entry : subEntries) {
                if(entry.isDirectory()) {
                    int chapterId;
                    try {
                        String folderName = entry.getName();
                        chapterId = Integer.valueOf(folderName);
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    ImageSize totalSize = loadPageInfo(comicId, chapterId);

                    if (totalSize != null) {
                        ChapterFile chapterFile = new ChapterFile(chapterId, totalSize, "", 1);
                        chapterList.add(chapterFile);
                        // Progress type 1 carries a count that keeps growing across all comics in
                        // the scan.
                        publishProgress(new ProgressInfo(1, ++loadedCount));
                    }
                } else {
                    String entryName = entry.getName().trim();
                    if (entryName.toLowerCase().endsWith(".buka") == true) {
                        // The extension test is case-insensitive, so "123.BUKA" gives chapter id
                        // 123 as well as "123.buka".
                        String fileNamePart = entryName.substring(0, entryName.lastIndexOf("."));

                        int chapterId;
                        try {
                            chapterId = Integer.valueOf(fileNamePart);
                        } catch (NumberFormatException nfe) {
                            continue;
                        }

                        try {
                            FileInputStream ins = new FileInputStream(entry);
                            int fileSize = ins.available();
                            ins.close();
                            ChapterFile chapterFile = new ChapterFile(chapterId, new ImageSize(fileSize, fileSize), "", 2);
                            chapterList.add(chapterFile);
                            publishProgress(new ProgressInfo(1, ++loadedCount));
                            // The chapter id doubles as the version number that mergeChapterOrder
                            // later turns into an archive name.
                            recordVersion(comicId, chapterId);
                        } catch (IOException ioe) {

                        }
                    }
                }
			}
			if(chapterList.size() == 0) {
				return null;
			}

            return chapterList;
		}

        /**
         * Builds one list entry for a comic. The title falls back to the order file's name, then
         * to the comic id; the logo becomes dirName only when a real title exists. sortIndex is
         * the order file's lastUpChapterId, and fileSize carries its readMode.
         */
        private ChapterItem buildChapterItem(int comicId, int chapterId, int page, String title, int nopayCost) {
            String mangaTitle = title;
            if(mangaTitle.equals("")) {
                loadChapterOrder(comicId);
                mangaTitle = (chapterOrder == null) ? "" : chapterOrder.name;
            }
            String dirName = "";
            if(mangaTitle.equals("")) {
                mangaTitle = Integer.toString(comicId);
            } else {
                loadChapterOrder(comicId);
                dirName = (chapterOrder == null) ? "" : chapterOrder.logo;
            }
            loadChapterOrder(comicId);
            int sortIndex = (chapterOrder == null) ? 0 : chapterOrder.lastUpChapterId;
            loadChapterOrder(comicId);
            String lastUpTime = "0";
            if(chapterOrder != null) {
                // The extended update time is preferred; an empty or missing value ends as "0".
                lastUpTime = chapterOrder.lastUpTimeEx.equals("") ? chapterOrder.lastUpTime : chapterOrder.lastUpTimeEx;
            }
            if(lastUpTime.equals("")) lastUpTime = "0";
            loadChapterOrder(comicId);
            int fileSize = (chapterOrder == null) ? 0 : chapterOrder.readMode;
            String chapterTitle = getChapterTitle(comicId, chapterId, false);
            // The constructor stores the comic id as chapterId and the chapter id as volumeNo, and
            // drops the chapter title, page and time.
            return new ChapterItem(comicId, mangaTitle, dirName, chapterTitle, chapterId, page, sortIndex, lastUpTime, fileSize, nopayCost);
        }

		/**
		 * Returns the page count of a chapter when its first and last page files exist.
		 */
		private ImageSize loadPageInfo(int dirId, int fileId) {
			// Pages come from index2.dat through PageLoader first; only if that yields none is the
			// "pics" array of index.dat read.
			String entryInfoPath = PathConfig.getDownloadChapterDir(dirId, fileId);
			String legacyInfoPath = String.format("%s%s", entryInfoPath, "index.dat");
			String indexInfoPath = String.format("%s%s", entryInfoPath, "index2.dat");

			String[] chapterFiles = null;
			boolean hasIndexInfo = FileUtil.isPathValid(indexInfoPath);
			if(hasIndexInfo) {
				PageIndex pageIndex = PageLoader.loadEntry(dirId, fileId, indexInfoPath);
				if(pageIndex != null && pageIndex.pages != null && pageIndex.pages.length > 0) {
					chapterFiles = new String[pageIndex.pages.length];
					for(int i = 0; i < pageIndex.pages.length; ++i) {
						chapterFiles[i] = pageIndex.pages[i].path;
					}
				}
			}

			if(chapterFiles == null && FileUtil.isPathValid(legacyInfoPath)) {
				String infoText = FileUtil.readTextFromPath(legacyInfoPath);
				if(!infoText.equals("")) {
					try {
						JSONObject jsonObj = new JSONObject(infoText);
						JSONArray jsonArr = jsonObj.getJSONArray("pics");
						int count = jsonArr.length();
						chapterFiles = new String[count];
						for(int i = 0; i < count; ++i) {
							chapterFiles[i] = jsonArr.getString(i);
						}
					} catch(JSONException ej) {
						// A malformed or partial JSON list is dropped so the chapter is treated as
						// unreadable.
						if(chapterFiles != null) chapterFiles = null;
					}
				}
			}

			if(chapterFiles != null && chapterFiles.length >= 1) {
                // Each end page is looked for as "<name>.view" first, then under the bare name.
                File firstImage = new File(String.format("%s%s.view", entryInfoPath, chapterFiles[0]));
                File lastImage = new File(String.format("%s%s.view", entryInfoPath, chapterFiles[chapterFiles.length - 1]));
                if (!lastImage.exists()) {
                    lastImage = new File(String.format("%s%s", entryInfoPath, chapterFiles[chapterFiles.length - 1]));
                }
                if (!firstImage.exists()) {
                    firstImage = new File(String.format("%s%s", entryInfoPath, chapterFiles[0]));
                }

                // Both fields get the page count, e.g. 24 listed pages with both end files present
                // give ImageSize(24, 24).
                if (lastImage.exists() == true && firstImage.exists() == true) {
                    return new ImageSize(chapterFiles.length, chapterFiles.length);
                }
			}

			return null;
		}
		
        /**
         * Skipped when AccountManager2 reports state 0. Otherwise it sends the unnamed comic ids
         * in one getSimpleInfo request and copies each returned title onto the matching directory
         * entry and list item, plus dirName on the item. Matched ids leave unnamedDirs; any left
         * make onPostExecute show an error message.
         */
        private void applyServerUpdates() {
        	if(AccountManager2.getInstance().getState() == 0) return;

        	// Type 2 switches the progress dialog from the count to a fixed message.
        	publishProgress(new ProgressInfo(2, 0));
        	int[] chapters = new int[unnamedDirs.size()];
			int n = 0;
			for(int value : unnamedDirs.values()) {
				chapters[n++] = value;
			}
            MangaApi request = new MangaApi();
			ItemListResult result = request.getSimpleInfo(chapters);
            if(result != null && result.retCode == 0) {
                ChapterInfo2[] chapterInfos = result.items;
				if(chapterInfos != null) {
					for(ChapterInfo2 chapterItem : chapterInfos) {
                        boolean found = false;

                        if(dirEntries != null) {
                            for(VolumeInfo dirEntry : dirEntries) {
                                // The returned chapterId is matched against comic ids here, since
                                // both lists are keyed by comic id.
                                if(dirEntry.volumeId == chapterItem.chapterId) {
									dirEntry.title = chapterItem.title;
                                    found = true;
                                    break;
                                }
							}
						}

                        if(chapterItems != null) {
                            for(ChapterItem dirItem : chapterItems) {
                                if(dirItem.chapterId == chapterItem.chapterId) {
                                    dirItem.title = chapterItem.title;
                                    dirItem.dirName = chapterItem.dirName;
                                    found = true;
                                    break;
                                }
							}
						}

                        if(found) {
                            unnamedDirs.remove(chapterItem.chapterId);
						}
					}
				}
			}
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			if(isCancelled()) return null;
			
			/* 列出download目录里的所有漫画子目录 */
            ArrayList<VolumeInfo> dirList = new ArrayList<VolumeInfo>();
			File rootDirectory = new File(PathConfig.getDownloadDir());
			// An unreadable or empty download root leaves dirList null, so later stages skip the
			// directory data.
			File[] fileList = !FileUtil.canReadWrite(rootDirectory) ? null : rootDirectory.listFiles();
			if(fileList == null || fileList.length == 0) {
				dirList = null;
			} else {
				ArrayList<ChapterFile> chLists = new ArrayList<ChapterFile>();
				for(File mangaDir : fileList) {
					if(mangaDir.isDirectory() == true) {
						int id;
						try {
						    String mangaIdStr = mangaDir.getName();
                            id = Integer.valueOf(mangaIdStr);
						} catch (NumberFormatException nfe) {
						    continue;
                        }
						
						chLists = scanChapters(id);
						if(chLists != null) {
                            // Merging comes before loading so the name below is read from the
                            // merged order file.
                            mergeChapterOrder(id);
                            loadChapterOrder(id);
                            String title = (chapterOrder == null) ? "" : chapterOrder.name;
							if(title.equals("")) {
								title = Integer.toString(id);
                                // Untitled comics are shown by id and queued for a server lookup.
                                unnamedDirs.put(id, id);
							}
							
							VolumeInfo dirInfo = new VolumeInfo(id, title, chLists);
							dirList.add(dirInfo);
						}
					}
				}
			}
            dirEntries = dirList;

            // 处理Download目录外的信息
            ArrayList<ReadProgress> progressList = RecordManager.readRecords(PathConfig.getReadingRecordFile());
            ArrayList<ChapterItem> chapterList = new ArrayList<ChapterItem>();
            MangaHistoryDao.HistoryRecord[] historyList = new MangaHistoryDao.HistoryRecord[0];
            boolean isAutoMode = autoMode;
			// Auto mode makes an item per reading record; manual mode only loads local history,
			// which serves to skip comics already listed.
			if(isAutoMode == true) {
                if(progressList != null) {
                    for (ReadProgress progressItem : progressList) {
                        ChapterItem chapterItem = buildChapterItem(progressItem.id, progressItem.total, progressItem.current, progressItem.name, progressItem.state);
                        chapterList.add(chapterItem);
                    }
                }
			} else {
                MangaLocalList localList = new MangaLocalList();
                if(localList.open(context)) {
                    historyList = localList.getAllOrdered();
                }
                if(historyList == null) {
                    historyList = new MangaHistoryDao.HistoryRecord[0];
                }
            }
			// Each downloaded comic that is neither an item already nor in history gets an item
			// with chapter 0 and its directory title; item chapterId holds the comic id.
			if(dirList != null) {
				for(VolumeInfo dirItem : dirList) {
					boolean notFound = true;
					for(ChapterItem chapterItem : chapterList) {
						if(chapterItem.chapterId == dirItem.volumeId) {
							notFound = false;
							break;
						}
					}

                    if(notFound) {
                        for (MangaHistoryDao.HistoryRecord chapterItem : historyList) {
                            if (chapterItem.mangaId == dirItem.volumeId) {
                                notFound = false;
                                break;
                            }
                        }
                    }

					if(notFound) {
						ChapterItem chapterItem = buildChapterItem(dirItem.volumeId, 0, 0, dirItem.title, 0);
						chapterList.add(chapterItem);
					}
				}
			}
			// Null rather than empty, so the local list stage is skipped entirely.
			if(chapterList.size() == 0) chapterList = null;
            chapterItems = chapterList;

			// 检查是否有需要向服务器更新信息的
			if(unnamedDirs.size() > 0) {
				applyServerUpdates();
			}

            // 将章节信息更新到列表
            if(chapterList != null) {
				// Comics already in the local list, keyed by mangaId, are re-subscribed; others
				// are inserted. Each success for a logged-in user queues a SyncRecord, and all are
				// handed to HistorySyncManager in one batch before favorites are synced.
				MangaLocalList localList = new MangaLocalList();
				if(localList.open(context)) {
					MangaHistoryDao.HistoryRecord[] localCopy = localList.getAll();
					HashMap<Integer, MangaHistoryDao.HistoryRecord> map = new HashMap<Integer, MangaHistoryDao.HistoryRecord>();
					ArrayList<SyncRecord> syncList = new ArrayList<>();
					int userId = 0;
					if(UserManager.getInstance().isLoginValid()) {
						userId = UserManager.getInstance().getUser().getUserId();
					}
					if(localCopy != null && localCopy.length > 0) {
						for(MangaHistoryDao.HistoryRecord record : localCopy) {
							map.put(record.mangaId, record);
						}
					}
					for(ChapterItem item : chapterList) {
						boolean ret = false;
						if(map.containsKey(item.chapterId)) {
							ret = localList.subscribeAt(item.chapterId, null, null);
						} else {
							ret = localList.insertUpdated(item.chapterId, item.title, item.volumeNo, "", 0, item.dirName, item.sortIndex, "0", null, null, item.fileSize, item.nopayCost);
						}
						if(ret == true && userId > 0) {
							SyncRecord record = new SyncRecord(-1, userId, item.chapterId, item.volumeNo, 0, 1, "");
							syncList.add(record);
						}
					}
					if(syncList.size() > 0) {
						SyncRecord[] syncArray = new SyncRecord[syncList.size()];
						syncList.toArray(syncArray);
						HistorySyncManager.getInstance().addRecords(syncArray);
					}

					BukaUtils.syncFavoriteList(localList);
				}
			}

			// Update download status
            ArrayList<VolumeInfo> readyList = dirEntries;
            if(readyList == null || readyList.size() == 0) return null;
			DownloadInfoDb.getInstance().isReady();
			// All download rows are written in one transaction. A comic with no rows gets a row
			// per chapter. An existing row in a status other than 2 or 3 gets its progress
			// refreshed and is set to status 3, and chapters without a row are inserted.
			DownloadInfoDb.getInstance().getDatabase().beginTransaction();
			try {
				for(VolumeInfo dirItem : readyList) {
					int mangaId = dirItem.volumeId;
					DownloadInfoDb.DownloadInfo[] downloadList = DownloadInfoDb.getInstance().getInfosByMid(mangaId);
					if(downloadList == null) { // 没有记录下载该章节，请全部入库新纪录
                        for(ChapterFile chapterItem : dirItem.chapters) {
                            ImageSize totalSize = chapterItem.pages;
                            insertRecord(mangaId, chapterItem.chapterId, totalSize.byteSize, totalSize.pageCount, dirItem.title, chapterItem.kind);
                        }
					} else {// 已经记录,更新资料
                        for(ChapterFile chapterItem : dirItem.chapters) {
							boolean foundChapter = false;
							for(DownloadInfoDb.DownloadInfo downloadItem : downloadList) {
								if(chapterItem.chapterId == downloadItem.cid) {
									foundChapter = true;
									if(downloadItem.status != 2 && downloadItem.status != 3) {
										ImageSize totalSize = chapterItem.pages;
										DownloadInfoDb.getInstance().updateProgress(dirItem.volumeId, chapterItem.chapterId, totalSize.pageCount, totalSize.byteSize, chapterItem.kind, null);
										DownloadInfoDb.getInstance().updateStatus(dirItem.volumeId, chapterItem.chapterId, 3);
									}
									break;
								}
							}
							
							if(!foundChapter) {
								ImageSize totalSize = chapterItem.pages;
								insertRecord(mangaId, chapterItem.chapterId, totalSize.byteSize, totalSize.pageCount, dirItem.title, chapterItem.kind);
							}
						}
					}
				}
			} catch(Exception e) {
			}

			DownloadInfoDb.getInstance().getDatabase().setTransactionSuccessful();
			DownloadInfoDb.getInstance().getDatabase().endTransaction();
			synchronized(DownloadInfoDb.getInstance()) {

			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			if(store != null) store = null;
			
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			progressDialog = null;
			
			if(failed == 1) {
				if(!autoMode) {
	                if(context != null) {
	                	Toast toast = Toast.makeText(context, context.getResources().getString(R.string.download_checkerror), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
	                    toast.show();
	                }
				}
                if(callback != null) {
                	callback.onDone();
                }
				return;
			}
			
			// 统计下载信息
			int downloadChapterCount = 0;
			int downloadMangaCount = 0;
			String message = "";
			
			DownloadInfoDb.getInstance().isReady();
			// Counts come from every row in the database, not only those written by this scan.
			DownloadInfoDb.DownloadInfo[] infoList = DownloadInfoDb.getInstance().queryAll("");
			if(infoList != null && infoList.length > 0) {
                // The map serves as a set of manga ids, e.g. rows for ids 5, 5 and 9 give 2 mangas
                // and 3 chapters.
                HashMap<Integer, Integer> mangaSet = new HashMap<Integer, Integer>();
                for(DownloadInfoDb.DownloadInfo info : infoList) {
                	mangaSet.put(info.mid, info.mid);
                }
				downloadMangaCount = mangaSet.size();
				downloadChapterCount = infoList.length;
			}
			synchronized(DownloadInfoDb.getInstance()) {

			}
            
            // With no downloads a manual check reports that, while an auto check runs startCheck
            // for given directories and finishes through onDone with an empty message.
            if(downloadMangaCount == 0) {
    			if(!autoMode) {
    				message = context.getString(R.string.download_nodata);
    			} else {
    				if(targetDirs != null) {
    					startCheck();
                    }
    			}
            } else {
            	message = context.getString(R.string.download_checkresult, downloadMangaCount, downloadChapterCount);
            }
            // Untitled comics replace any count message with an error message.
            if(unnamedDirs.size() > 0) {
            	message = context.getString(R.string.download_checkerror2);
            }
            
            if(message.equals("")) {
            	if(callback != null) {	// 直接完成
            		callback.onDone();
            	}
            } else {
				boolean needDownload = downloadChapterCount > 0;

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.download_checktitle));
				builder.setMessage(message);
				// When a dialog is shown onDone is not called here; the OK button's listener gets
				// this task and whether any chapter was counted.
				builder.setPositiveButton(context.getString(R.string.ok), new DialogClickListener(this, needDownload));
				builder.show();
            }
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			store = new MangaLocalList();
			if(!store.open(context)) {
				failed = 1;
				store = null;
				cancel(true);
				return;
			}

	        progressDialog = new ProgressDialog(context);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setTitle(context.getResources().getString(R.string.download_checking));
	        progressDialog.setMessage(context.getResources().getString(R.string.download_checking));
	        progressDialog.setCancelable(false);
	        progressDialog.setIndeterminate(false);
	        progressDialog.show();
	    }

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			
			if(progressDialog != null) {
				ProgressInfo info = (ProgressInfo)values[0];
				// Type 1 shows the running chapter count; any other type shows a resource string
				// with a fixed numeric id.
				if(info.type == 1) {
					progressDialog.setMessage(context.getResources().getString(R.string.download_checkingcount, info.value));
				} else {
					progressDialog.setMessage(context.getResources().getString(2131689775));
				}
			}
		}
		
		/**
		 * One scanned comic: its id, its display title (order file name, id or server title) and
		 * its chapter files.
		 */
		class VolumeInfo {
			public int volumeId = 0;
			public List<ChapterFile> chapters = null;
			public String title = "";

			public VolumeInfo(int id, String t, List<ChapterFile> chs) {
				volumeId = id;
				title = t;
				chapters = chs;
			}
		}

		/**
		 * A comic-level list entry: chapterId holds the comic id and volumeNo a chapter id, which
		 * is used in sync records.
		 */
		class ChapterItem {
			int chapterId;
			int volumeNo;
			String title;
			String dirName;
			int sortIndex;
            int fileSize;
			int nopayCost;

           	public ChapterItem(int id, String mangaTitle, String logo, String title, int vno, int last, int sort, String modified, int size, int nopay) {
           		chapterId = id;
                this.title = mangaTitle;
                dirName = logo;
                volumeNo = vno;
                sortIndex = sort;
                fileSize = size;
                nopayCost = nopay;
           	}
        }

		/**
		 * kind is 1 for a page folder and 2 for a .buka file; the title argument is not kept.
		 */
		class ChapterFile {
			public int chapterId;
			public ImageSize pages;
			public int kind;

			public ChapterFile(int id, ImageSize totalSize, String chapterTitle, int chapterKind) {
				chapterId = id;
				pages = totalSize;
				kind = chapterKind;
			}
		}

		/**
		 * Both fields hold the same number in every shown use: the page count for folders and the
		 * available() byte count for .buka files.
		 */
		class ImageSize {
			public int pageCount;
			public int byteSize;

			public ImageSize(int count, int size) {
				pageCount = count;
				byteSize = size;
			}
		}
	}

	/**
	 * Progress message for the dialog: type 1 with a chapter count, type 2 with value 0 for the
	 * server lookup.
	 */
	class ProgressInfo {
		int type;
		int value;

		public ProgressInfo(int vtype, int vvalue) {
			type = vtype;
			value = vvalue;
		}
	}
}
