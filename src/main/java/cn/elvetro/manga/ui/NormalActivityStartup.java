/*
 * Runs the splash screen. onCreate shows an optional image, starts and binds ServiceMain, and
 * hands prepareStartup to StartupTask. prepareStartup moves folders, writes a sample image,
 * deletes old APK files, runs one-time preference migrations and gathers .buka files that
 * ComicLibrary does not yet know. It then waits until at least one second has passed and until the
 * service connection opens mStartupGate, so ActivityMain starts only after both. The intent's
 * "file" extra is read into filePath, rewritten in some cases, and forwarded to ActivityMain.
 */
package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.logic.CacheCleaner;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.service.ServiceMain;

import app.cache.ComicLibrary;
import app.support2.CrashReporter;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import ui.ActivityLauncher;

import com.qq.e.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class NormalActivityStartup extends BukaBaseActivity {
	/**
	 * Starts closed. onServiceConnected opens it and prepareStartup waits on it at the end, which
	 * ties the service bind to the startup task.
	 */
	private ConditionVariable mStartupGate = new ConditionVariable();

	private StartupConnection mConnection = new StartupConnection();
	/**
	 * Filled from the launching intent's "file" extra by prepareStartup, lowercased and trimmed
	 * when refer is 1, then forwarded to ActivityMain.
	 */
	private String filePath;
	
	class StartupConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mStartupGate.open();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {			
		}
	}

	/**
	 * Hands prepareStartup to the thread pool and, once it returns, opens ActivityMain and closes
	 * the splash.
	 */
	class StartupTask extends ThreadPoolTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			prepareStartup(NormalActivityStartup.this);			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Intent main = new Intent(NormalActivityStartup.this, ActivityMain.class);
			// CLEAR_TOP brings an existing ActivityMain to the top and clears activities above it;
			// finish() removes the splash from the back stack.
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main.putExtra("file", filePath);
			startActivity(main);
			finish();
		}
		
	}

	/**
	 * Steps run in order. ComicLibrary must be initialised before the .buka filter queries it. The
	 * final block() has no timeout, so this returns, and ActivityMain starts, only after
	 * onServiceConnected opens the gate.
	 */
	static void prepareStartup(NormalActivityStartup activity) {
		long timestart = SystemClock.elapsedRealtime();
		
		// 移动老版本所用的缓存桶文件夹到新位置
		String old_folder = String.format("%s/%s/%s/", PathConfig.getAppExternalDir(), "elvetro", "cache");
		File old_dir = new File(old_folder);
		String new_folder = PathConfig.getCacheDir();
		File new_dir = new File(new_folder);
		
		old_folder = String.format("%s/%s/%s/", PathConfig.getAppExternalDir(), "elvetro", "logo");
		File oldLogoDir = new File(old_folder);
		new_folder = PathConfig.getLogoDir();
		File newLogoDir = new File(new_folder);
		try {				
			// Each rename happens only when the destination is absent and the source is a
			// directory, so an existing target folder is never replaced; any exception is
			// swallowed.
			if (!new_dir.exists() && old_dir.exists() && old_dir.isDirectory()) {
				old_dir.renameTo(new_dir);
			}
			
			if (!newLogoDir.exists() && oldLogoDir.exists() && oldLogoDir.isDirectory()) {
				oldLogoDir.renameTo(newLogoDir);
			}
		} catch (Exception e) {
		}
		
		String myDir = PathConfig.getMyDir();
		// Copies the bundled raw sample image to myDir/演示漫画/第1话/local.jpg in 1 KB chunks, only
		// when FileUtil.createFileIfMissing returns true.
		if (!ActivityLauncher.isEmpty(myDir)) {
			String path = ActivityLauncher.concat(myDir, "演示漫画/第1话/local.jpg");
			InputStream in = null;
			
			in = activity.getResources().openRawResource(R.raw.local_image_sample);
			boolean success = FileUtil.createFileIfMissing(path);
			if(success){
				try {
					OutputStream out = new FileOutputStream(path);
					int count = -1;
					byte[] buffer = new byte[1024];
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.close();
				} catch (IOException e) {

				}
			}
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {

				}
			}
			
		}
		String appsFolder = PathConfig.getAppsDir();
		File appsDir = new File(appsFolder);
		if (appsDir.isDirectory() && appsDir.exists()) {
			File[] appFiles = appsDir.listFiles();
			if (appFiles != null) {
				// Deletes .apk files whose modification time is at least five whole days from now
				// in either direction. Integer division by 86,400,000 ms truncates, so 4.9 days
				// gives 4 and the file is kept, while 5.2 days gives 5 and it is deleted.
				long nowtime = System.currentTimeMillis();
				for (File file : appFiles) {
					if (file.isFile()
							&& file.getName().endsWith(".apk")
							&& Math.abs((nowtime - file.lastModified())
									/ (1000 * 3600 * 24)) >= 5) {
						file.delete();
					}
				}
			}
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean readModeHasBeenReset = pref.getBoolean("readModeHasBeenReset", false);
		// One-time migration: the flag is written even when list.open fails, so resetReadMode is
		// tried at most once while the preference is kept.
		if (!readModeHasBeenReset) {
			MangaLocalList list = new MangaLocalList();
			if (list.open(activity)) {
				list.resetReadMode();
			}
			
			pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("readModeHasBeenReset", true);
			editor.commit();
		}
		
		String elvetroDir = PathConfig.getElvetroDir();
		// Adds an empty .nomedia file to the elvetro dir so media scanners skip it; nothing is
		// done when the dir path is an empty string.
		if (!elvetroDir.equals("")) {
			String filename = ActivityLauncher.concat(elvetroDir, "/.nomedia");
			File file = new File(filename);
			if (!file.exists()) {
				try
				{
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		ComicLibrary.getInstance().init(activity);
		
		String wandoujiadir = "";
    	
		pref = PreferenceManager.getDefaultSharedPreferences(activity);
		// The default folder is <external app dir>/wandoujia when SD storage is mounted and empty
		// otherwise; the stored value is lowercased before comparison.
		String defaultDir = PathConfig.isSdMounted() ? String.format("%s/%s", PathConfig.getAppExternalDir(), "wandoujia") : "";
		wandoujiadir = pref.getString("wandoujiadir", defaultDir).toLowerCase();
		activity.filePath = activity.getIntent().getStringExtra("file");
		
		if(activity.filePath != null){
			int referType = activity.getIntent().getIntExtra("refer", -1);
			if(referType == 1){
				activity.filePath = activity.filePath.toLowerCase();
				int tIndex = activity.filePath.indexOf("//");
				if (tIndex > -1) {
					activity.filePath = activity.filePath.substring(tIndex + 2, activity.filePath.length());
				}
				tIndex = activity.filePath.indexOf("wandoujia");
				
				if(tIndex > -1){
					String tTempStr = activity.filePath.substring(0,tIndex+9); 
					if(!wandoujiadir.equals(tTempStr)){
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
						editor.putString("wandoujiadir", tTempStr);
						editor.commit();
						wandoujiadir = tTempStr;
					}
				}
			}
		}
		
		// Recursively gathers .buka files under <wandoujia dir>/comic and keeps only those
		// ComicLibrary cannot find by full path; an empty result becomes null.
		String bukuDir = ActivityLauncher.concat(wandoujiadir, "/comic");
		activity.collectBukaFiles(bukuDir);
		
		Iterator<String> filter = activity.bukaFiles.iterator();
        while (filter.hasNext()) {
        	String largerName = filter.next();
        	if (ComicLibrary.getInstance().findByName(largerName) != null)
        		filter.remove();
        }
        
        if (activity.bukaFiles.size() == 0) {
        	activity.bukaFiles = null;
        }
        
        CrashReporter.getInstance().uploadPending();
        
		// 确保启动界面显示时间
		long timeEnd = SystemClock.elapsedRealtime();
		// Sleeps for whatever remains of one second since timestart; e.g. 350 ms of work leads to
		// a 650 ms sleep, and longer work adds no delay.
		long waitTime = 1000 - (timeEnd - timestart);
		if (waitTime > 0) {
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
			}
		}
		// 等待主service启动成功
		activity.mStartupGate.block();
	}

	private ArrayList<String> bukaFiles = new ArrayList<String>();
	
	/**
	 * Depth-first walk: a directory recurses into each child, and a file is added by full path if
	 * its lowercased name ends in .buka. A missing path, or a directory whose listFiles returns
	 * null, adds nothing.
	 */
	private void collectBukaFiles(String fullname) {
		File folder = new File(fullname);
		if(!folder.exists())return;
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for(File f:files){
					collectBukaFiles(f.getPath());
				}
			}
		}else{
			String filename = folder.getName().toLowerCase();
			if(filename.endsWith(".buka")){
				bukaFiles.add(folder.getPath());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.startup);
		StatsReporter.getInstance().flush();
		
		// 尝试加载显示图片
		String filename = PathConfig.getElvetroDir() + "/buka520.jpg";
		// Shows buka520.jpg from the elvetro dir when the path is valid and the bitmap decodes;
		// otherwise the layout's own image stays.
		if(FileUtil.isPathValid(filename)){
			Bitmap bitmap = BukaUtils.loadBitmapDefault(filename).bitmap;
			if (bitmap != null) {
				ImageView image = (ImageView) findViewById(R.id.image);
				image.setImageBitmap(bitmap);
			}
		}

		// 在线程池中执行后台异步任务		
		new StartupTask().executeOnThreadPool(new Void[0]);

		// The service is started as well as bound, so it keeps running after the unbind in
		// onDestroy; the bind callback is what releases the startup task.
		Intent intent = new Intent(this, ServiceMain.class);
		startService(intent);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// Skipped on devices whose model string contains "MI-ONE". Elsewhere the INSTALL_SHORTCUT
		// broadcast is sent once, and the "shortcut" flag is set right after sending whether or
		// not a launcher acted on it.
		if (Build.MODEL.indexOf("MI-ONE") < 0) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			// 创建快捷方式
			boolean shortcutCreated = pref.getBoolean("shortcut", false);
			if (!shortcutCreated) {
				Intent install = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.icon);
				install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
				install.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						getString(R.string.app_name));
				install.putExtra("duplicate", false);

				Intent launcher = new Intent(Intent.ACTION_MAIN);
				launcher.addCategory(Intent.CATEGORY_LAUNCHER);
				// The shortcut opens ActivityStartup, not this class.
				launcher.setClass(this, ActivityStartup.class);
				install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcher);

				sendBroadcast(install);

				pref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("shortcut", true);
				editor.commit();
			}
		}
		
		CacheCleaner.getInstance().scheduleCleanup(getApplicationContext());
	}

	@Override
	protected void onDestroy() {

		if (mConnection != null) {
			unbindService(mConnection);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		int counter = StatsReporter.DEFAULT;
		super.onPause();
	}	

	@Override
	protected void onResume() {
		super.onResume();
	}
}
