/*
 * Builds every storage path and server URL the app uses, as static methods over shared static
 * state. Most directories sit under the app's external files dir plus "elvetro". When external
 * storage is not mounted, they fall back to customRoot or to "". Server host and index URL can
 * point at a backup entry; getHost and getIndexUrl switch back to the first entry of their array
 * once ten minutes have passed. Most directory getters end with '/', and callers such as
 * getCacheSubDir append names directly, relying on that.
 */
package cn.elvetro.manga.logic;

import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import app.support2.DeviceIdUtil;
import app.support2.FileUtil;
import cn.elvetro.manga.ui.BukaApp;

import java.io.File;
import java.util.TimeZone;

public class PathConfig {
	public static final String[] serverHosts = {
			"cs.comicsite.example:8000", "csbk.backupsite.example",
		};
	
	public static final String[] indexUrls = {
			"http://index.comicsite.example:8000/req3.php", 
			"http://indexbk.backupsite.example/req3.php",
		};	
	
	public static final String[] reqUrls = {
			"http://index.comicsite.example:8000/reqmm.php",
		};	

	public static final String[] MM_HOSTS = {
			"index.mangaserver.example:8000",
		};

	public static final String[] statisticsUrl = {
			"http://s2.stats.example/s4.php",
		};
	
	/**
	 * Starts at the primary entry. setHost can move it to a backup, and getHost moves it back.
	 */
	public static String currentHost = serverHosts[0];
	
	public static String currentIndexUrl = indexUrls[0];
	
	public static String currentReqUrl = reqUrls[0];
	
	/**
	 * Elapsed-realtime millis, refreshed on each getHost call while the primary is active. It
	 * measures how long a backup has been in use.
	 */
	public static long hostCheckTime = 0;
	
	public static long indexCheckTime = 0;
	
	public static long reqCheckTime = 0;
	
    /**
     * Stays "" until setRootDir gets a non-empty path. Unmounted fallbacks then return "", and
     * getCacheSubDir(12) yields "12/".
     */
    private static String customRoot = "";
	
	/**
	 * Ensures a trailing '/', so "/data/x" becomes "/data/x/". Empty input leaves the previous
	 * root untouched.
	 */
	public static void setRootDir(String dataDir){
		if(!dataDir.equals("")){
			if(dataDir.charAt(dataDir.length()-1)!='/'){
				customRoot = dataDir + "/";
			}
			else{
				customRoot = dataDir;
			}
		}
	}
	
	public static String getRootDir(){
		return customRoot;
	}

	public static void setHost(String host){		
		synchronized(currentHost){
			currentHost = host;
		}
	}	
	
   public static String getAppExternalDir(){
        return BukaApp.instance.getExternalFilesDir("").getAbsolutePath();
    }


	/**
	 * Unlike most getters this result has no trailing '/', because getBaseDir and DeviceInfo
	 * append their own separator.
	 */
	public static String getElvetroDir(){
		if(!isSdMounted()){
			return customRoot;
		}
        return String.format("%s/%s", getAppExternalDir(), "elvetro");
	}
	
	public static String getBaseDir(){
		return getElvetroDir();
	}

	public static boolean isExternalPathReady(){
		return isSdMounted();
	}

	public static String getExternalPath(){
		return getPictureDir();
	}

	public static String getAppsDir(){
		return String.format("%s/%s/%s/", getAppExternalDir(), "elvetro", "apps");
	}
	
	public static String getBugReportDir(){
		if(!isSdMounted()){
			return customRoot;
		}
        return String.format("%s/%s/%s/", getAppExternalDir(), "elvetro", "bugreport");
	}	
	
	public static String getBugReportUrl(){
		return String.format("http://%s/%s", getHost(), "bugreport.php");
	}
    
    public static String getRequestUrl(){
        return String.format("http://%s/request.php?t=%s&u=%s", getHost(),
                String.valueOf(System.currentTimeMillis()), DeviceIdUtil.getDeviceId());
    }

    public static String getTestRequestUrl(){
        return String.format("http://192.168.1.35/cs/request.php?t=%s&u=%s",
                String.valueOf(System.currentTimeMillis()), DeviceIdUtil.getDeviceId());
    }

	public static String getLogoDir(){
		if(!isSdMounted()){
			return "";
		}
        return String.format("%s/%s/%s/", getAppExternalDir(), "elvetro", ".logo");
	}
	
	public static String getTempDir(){
		if(!isSdMounted()){
			return "";
		}
        return String.format("%s/%s/%s/", getAppExternalDir(), "elvetro", ".temp");
	}
	
	public static String getThumbDir(){
		if(!isSdMounted()){
			return "";
		}
        return String.format("%s/%s/%s/", getAppExternalDir(), "elvetro", ".thum");
	}	
	
	public static String getUserDir(int userId){
		if(!isSdMounted()){
			return "";
		}
        return String.format("%s/%s/%s/%d/", getAppExternalDir(), "elvetro", "user", userId);
	}	
	
	public static String getUserHeadDir(){
		if(!isSdMounted()){
			return "";
		}
        return String.format("%s/%s/%s/", getAppExternalDir(), "elvetro", ".userhead");
	}		
	
	public static String getMyDir() {
        return String.format("%s/%s/%s/", getAppExternalDir(), "elvetro", "my");
	}

	/**
	 * Built on getElvetroRoot, the external storage root, not the app-specific dir. It returns ""
	 * when checkDir cannot make the folder usable.
	 */
	public static String getBackupDir(){
		String elvetroDir = getElvetroRoot();
		if(elvetroDir.equals("")){
			return "";
		}
        return checkDir(String.format("%s/%s/", elvetroDir, "backup"));
	}
    
    public static String getUploadLiveDir(){
		if(!isSdMounted()){
			return Environment.getDownloadCacheDirectory().getPath();
		}
        return String.format("%s/%s/%s/", getAppExternalDir(), "elvetro", "uplive");
    }	
	
	public static String getVideoDir(){
		if(!isSdMounted()){
			return "";
		}
        return String.format("%s/%s/%s", getAppExternalDir(), "elvetro", ".video");
	}		
    public static boolean isSdMounted(){
        String status=android.os.Environment.getExternalStorageState();
        return status.equals(android.os.Environment.MEDIA_MOUNTED);
    }	
	
	public static String getElvetroRoot(){
		return String.format("%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), "elvetro");
	}

	/**
	 * Verifies the elvetro root is a readable and writable directory before returning root +
	 * "/reading.rec".
	 */
	public static String getReadingRecordFile(){
		String elvetroDir = getElvetroRoot();
		if(elvetroDir.equals("")){
			return "";
		}
        if(checkDir(String.format("%s/", elvetroDir)).equals("")){
            return "";
        }
        return String.format("%s/%s", elvetroDir, "reading.rec");
	}	
	
	//创建目录，不可读写时返回空串
	private static String checkDir(String dir){
		FileUtil.ensureParentDirs(dir);
        File d = new File(dir);
        // The result of ensureParentDirs is ignored here; only the final exists, canRead and
        // canWrite test decides between the path and "".
        if(!(d.exists() && d.canRead() && d.canWrite())){
        	return "";
        }
        return dir;
	}
	
	public static String getSavedPicturePath(String bookName, int pageIndex){
        if(!isSdMounted())
            return "";
        // For bookName "X" and pageIndex 3, the path is the pictures dir + "/Comic保存图片/X_第3张.png".
        // Parent folders are created before returning.
        String path=getPictureDir() + "/" + String.format("Comic保存图片/%s_第%d张.png", bookName, pageIndex);
        FileUtil.ensureParentDirs(path);
        return path;
    }

    public static long getFreeSpace(){
        if(!isSdMounted())
            return 0;
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(sdcard);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks() - 4;
        return blocks * blockSize;
    }


    /**
     * Uses the public Pictures folder when ensureParentDirs reports success, and the app external
     * dir otherwise.
     */
    public static String getPictureDir() {
        if (!isSdMounted())
            return "";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String ret = path.getAbsolutePath();
        if(FileUtil.ensureParentDirs(ret))
            return ret;
        return getAppExternalDir();
    }

    public static String getCacheDir(){
		if(!isSdMounted()){
			return customRoot;
		}
        return String.format("%s/%s/%s/", getAppExternalDir(), "elvetro", ".cache");
	}	
	
	/**
	 * For mangaId 12 the result is the cache dir + "12/", relying on getCacheDir's trailing '/'.
	 */
	public static String getCacheSubDir(int mangaId){
        return String.format("%s%d/", getCacheDir(), mangaId);
	}	
	
	public static String getCacheChapterDir(int mangaId, int volumeId, int chapterId){
        return String.format("%s%d/%d/%d/", getCacheDir(), mangaId, volumeId, chapterId);
	}
    
    public static String getViewFilePath(int mangaId, int volumeId, String url, int pageId){
        return String.format("%s%d/%d/%d/%s.view", getCacheDir(), mangaId, volumeId, pageId, url);
    }	
	
	/**
	 * Any root gets "elvetro/down/" appended; it returns "" whenever external storage is
	 * unmounted, even for a root elsewhere.
	 */
	public static String getDownloadDirOf(String rootDir){
        if(!isSdMounted()){
            return "";
        }
        return String.format("%s/%s/%s/", rootDir, "elvetro", "down");
    }

    public static String getDownloadDir(){
        return getDownloadDirOf(Environment.getExternalStorageDirectory().getAbsolutePath());
    }	

	/**
	 * Based on the external storage root. getDownloadBookDir uses the AppPrefs download path
	 * instead, so the two can differ.
	 */
	public static String getDownloadSubDir(int mangaId){
		if(!isSdMounted()){
			return "";
		}	
        return String.format("%s%d/", getDownloadDir(), mangaId);		
	}
	
    public static String getDownloadDirFor(String rootPath, int mangaId){
        if(!isSdMounted()){
            return "";
        }
        return String.format("%s%d/", getDownloadDirOf(rootPath), mangaId);
    }

    public static String getUserDownloadDir(){
        return getDownloadDirOf(AppPrefs.getInstance().getDownloadAppPath());
    }

    public static String getDownloadBookDir(int mangaId){
        if(!isSdMounted()){
            return "";
        }
        return String.format("%s/%s/%s/%d/", AppPrefs.getInstance().getDownloadAppPath(), "elvetro", "down", mangaId);
    }

    /**
     * mangaId 12 with volumeId 3 gives <storage root>/elvetro/down/12/3.buka. It returns "" when
     * storage is unmounted.
     */
    public static String getDownloadFilePath(int mangaId, int volumeId){
        String bookDir = getDownloadSubDir(mangaId);
        if(bookDir.equals(""))
            return "";
        return String.format("%s%d.buka", bookDir, volumeId);
    }

    public static String getBookFilePath(int mangaId, int volumeId){
        String bookDir = getDownloadBookDir(mangaId);
        if(bookDir.equals(""))
            return "";
        return String.format("%s%d.buka", bookDir, volumeId);
    }


    public static String getDownloadChapterDir(int mangaId, int volumeId){
        String bookDir = getDownloadSubDir(mangaId);
        if(bookDir.equals(""))
            return "";
        return String.format("%s%d/", bookDir, volumeId);
    }

    public static String getDownloadVolumeDir(int mangaId, int chapterId){
        String bookDir = getDownloadBookDir(mangaId);
        if(bookDir.equals(""))
            return "";
        return String.format("%s%d/", bookDir, chapterId);
    }
	
	/**
	 * Returns a format template, not a finished URL. Callers must String.format it with mid, cid,
	 * c, s, t, restype and cv, in that order. The timezone offset and the optional userkey are
	 * already filled in.
	 */
	public static String getIndexUrlWithParams(){
		// Integer division truncates the offset to whole hours: UTC+8 is 28,800,000 ms and gives
		// 8, while UTC+5:30 is 19,800,000 ms and gives 5.
		int rawOffset = TimeZone.getDefault().getRawOffset()/3600/1000;		
		String baseUrl = PathConfig.getIndexUrl() + "?mid=%d&cid=%d&c=%s&s=%s&v=5&t=%d&restype=%d&cv=%d&tzro=" + rawOffset;
        
        UserManager um = UserManager.getInstance();
        if(um.isLoginValid()){
            ComicInfo user = um.getUser();
            String userKey = user.getUserKey();
            baseUrl += "&userkey=" + userKey;
        }		
		return baseUrl;
	}
	
    /**
     * In test mode it returns a fixed test index URL and leaves currentIndexUrl and indexCheckTime
     * untouched.
     */
    public static String getIndexUrl(){
    	if(TestModeConfig.instance.isTestMode()){
    		String []urls = {"http://index-test.comicsite.example:8806/req3.php"};
    		return urls[0];
    	}
    	else{
			synchronized(currentIndexUrl){
				//备用地址使用超过10分钟后切回主地址
				if(!currentIndexUrl.equals(indexUrls[0])){
					long time = SystemClock.elapsedRealtime();
					// If the last primary call was at 1,000,000 ms, a call at 1,500,000 keeps the
					// backup because 500,000 ≤ 600,000, but a call at 1,700,000 switches back to
					// indexUrls[0].
					if(Math.abs(time-indexCheckTime) > 10 * 60 * 1000){
						indexCheckTime = time;
						currentIndexUrl = indexUrls[0];
					}
				}
				else{
					// Each call on the primary refreshes the timestamp, so a later switch to a
					// backup is timed from the last primary call.
					indexCheckTime = SystemClock.elapsedRealtime();
				}
			
				return currentIndexUrl;
			}
    	}
    }
    
    public static String getExtUrl(String extName){
    	return String.format("http://%s/ext/%s.ext", getHost(), extName);
    }

    /**
     * Same ten-minute revert rule as getIndexUrl, applied to serverHosts and hostCheckTime. Every
     * host-based URL here (bug report, request, ext) goes through it.
     */
    public static String getHost(){
		synchronized(currentHost){
			//备用主机使用超过10分钟后切回主主机
			if(!currentHost.equals(serverHosts[0])){
				long time = SystemClock.elapsedRealtime();
				if(Math.abs(time-hostCheckTime) > 10 * 60 * 1000){
					hostCheckTime = time;
					currentHost = serverHosts[0];
				}
			}
			else{
				hostCheckTime = SystemClock.elapsedRealtime();
			}
		
			return currentHost;
		}
    }
}
