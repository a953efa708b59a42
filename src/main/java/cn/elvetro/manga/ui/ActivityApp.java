/*
 * Shows the detail page for one downloadable app, picked by the "appid" extra, and lets the user
 * download, install or open it. AppInfoTask posts a "func_getappinfo" request on a worker thread
 * and parses the reply into an AppInfo2. On success the views are bound and the activity binds to
 * ServiceMain to reach the download service. It then registers as that service's
 * DownloadListener2, so progress and finish callbacks drive the progress bar and the action
 * button. actionState holds the current button role, and onClick chooses what to do from it.
 */
package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.ApkDownloadCallback;
import cn.elvetro.manga.logic.AppInfo2;
import cn.elvetro.manga.logic.AppInfo3;
import cn.elvetro.manga.logic.CacheCleaner;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.ShakeGameStore;
import cn.elvetro.manga.md.widget.ObliqueBottomView;
import cn.elvetro.manga.md.widget.TopBar;
import cn.elvetro.manga.service.AppDownloadService;
import cn.elvetro.manga.service.ChapterDownloader;
import cn.elvetro.manga.service.DownloadListener2;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.service.ServiceModule;

import app.support.ImageRequest2;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import com.handmark.pulltorefresh.library.R;

import ui.ActivityLauncher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApp extends BukaTranslucentActivity implements View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener, DownloadListener2, TopBar.OnTopBarClickListener, ViewNetListBase.HeaderGradientListener {

	TopBar topBar;

	private View headerView;
	private ObliqueBottomView bottomView;

	private ImageView iconView;
	private TextView nameView;
	private TextView sizeView;
	private TextView tagView;

	private Button actionButton;
	private ProgressBar progressBar;
	TextView introView;
	private ImageView expandIcon;
	private TextView commentTipsView;

	private ViewMangaCommentList commentList;

	private ViewDownloadStatusBox statusBox;
	private ViewAppPreViewHScrollView previewScroll;

	/**
	 * Background load of the app details; restartInfoTask cancels any earlier instance before
	 * starting a new one.
	 */
	private AppInfoTask infoTask;
	/**
	 * Stays null until the first successful load; bindOrConnectService uses that to choose between
	 * binding and just refreshing.
	 */
	private AppServiceConnection serviceConnection;

	/**
	 * Set in onServiceConnected and cast to AppDownloadService at each use.
	 */
	private ServiceModule appService;
	private AppInfo2 appInfo;
	/**
	 * True while the service reports a download for this app's URL and path; startDownload refuses
	 * to start a second one while it is set.
	 */
	private boolean downloaded = false;
	/**
	 * Empty until bindAppInfo derives it from the download URL, so file checks before that see an
	 * empty path.
	 */
	private String apkPath = "";

	private int appId;
	private int commentId;

	/**
	 * Last values shown on the progress bar, kept so a failed download can show the stopped state
	 * with the same numbers.
	 */
	private int progressMax = 0;
	private int progressValue = 0;

	// 0:打开 1:下载 2:停止 3:继续 4:隐藏按钮 5:安装 6:停止中 7:重新下载
	private int actionState = 1;

	/**
	 * Scroll distance over which the top bar fades in, in dp at first and converted to pixels in
	 * onCreate.
	 */
	private int fadeDistance = 220;
	/**
	 * Set by the stop button and cleared when the service reports a started download;
	 * onDownloadProgress returns its negation.
	 */
	private boolean paused = false;
	private boolean autoDownload = false;
	boolean descExpanded = false;

	/**
	 * Alpha rises linearly with scroll until fadeDistance is passed; for example scrollY 110 with
	 * fadeDistance 220 gives 0.5, and 300 gives 1.0.
	 */
	@Override
	public void onHeaderScroll(boolean top, int scrollY) {
		if (topBar != null) {
			topBar.setBackgroundAlpha(top ? 1.0f : (scrollY > fadeDistance ? 1.0f : scrollY * 1.0f / fadeDistance));
		}
	}

	/**
	 * Grows the top bar by the top inset, and gives the header the same layout params so both keep
	 * the same height.
	 */
	@Override
	public void onInsetsChanged(int top, int rect_top, int rect_r, int rect_b) {
		// update topBar
		int height = (int) (this.getResources().getDimension(R.dimen.actionbar_height) + rect_top);
		ViewGroup.LayoutParams params = topBar.getLayoutParams();
		params.height = height;
		topBar.setLayoutParams(params);
		topBar.setTopSpace(rect_top);

		// update headerView
		headerView.setLayoutParams(params);
		// Shortens the fade distance by the inset so the bar reaches full opacity sooner.
		fadeDistance = fadeDistance - rect_top;
	}

	/**
	 * Shows a retry box and disables the top bar action, because posting a comment needs loaded
	 * app info.
	 */
	static void showLoadError(final ActivityApp me) {
		if (me.statusBox != null)
			me.statusBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);

		if (me.topBar != null) {
			me.topBar.getActView().setEnabled(false);
		}
	}

	/**
	 * Fills every view from appInfo once the load has succeeded; it does nothing if the info or
	 * the preview view is already gone.
	 */
	static void bindAppInfo(final ActivityApp me) {
		if (me.appInfo == null || me.previewScroll == null) {
			return;
		}
		// The file name is the MD5 of the download URL, so the same URL always maps to the same
		// apk file under the apps directory.
		me.apkPath = String.format("%s%s.apk", PathConfig.getAppsDir(), BukaUtils.md5(me.appInfo.downloadUrl));
		me.updateButtonState();
		me.iconView.setImageURI(Uri.parse(me.appInfo.logoUrl));

		// The preview strip is only filled when there are both thumbnails and full pictures.
		if (me.previewScroll != null && me.appInfo.thumbs != null && me.appInfo.thumbs.length > 0 && me.appInfo.pics != null && me.appInfo.pics.length > 0) {
			me.previewScroll.setImages(me.appInfo.thumbs, me.appInfo.pics);
		}
		if (me.appInfo.thumbs != null && me.appInfo.thumbs.length > 0) {
			me.bottomView.setImageURI(Uri.parse(me.appInfo.thumbs[0]));
			// The first thumbnail also serves as the oblique header image, and its palette is read
			// asynchronously.
			new ImageRequest2(me.appInfo.thumbs[0], new PalettePickListener(me)).loadPalette();
		}

		me.topBar.getActView().setEnabled(true);
		me.topBar.setTitle(me.appInfo.title);

		me.nameView.setText(me.appInfo.name);
		me.introView.setText(me.appInfo.intro);
		if (TextUtils.isEmpty(me.appInfo.message)) {
			me.tagView.setVisibility(View.GONE);
		} else {
			me.tagView.setText(me.appInfo.message);
			me.tagView.setVisibility(View.VISIBLE);
		}

		// The size is multiplied by 1024, treating it as kilobytes; a size of 2048 is formatted
		// from 2097152 bytes.
		SpannableStringBuilder ssb = new SpannableStringBuilder(BukaUtils.formatFileSize(me.appInfo.size * 1024));
		// The version text is appended only when a version name and code are present and BukaUtils
		// reports an update over the installed package.
		if (!TextUtils.isEmpty(me.appInfo.verName) && me.appInfo.verCode != 0) {
			if (BukaUtils.isUpdateAvailable(me, me.appInfo.bootParam, me.appInfo.verCode)) {
				ssb.append(" ");
				ssb.append(Html.fromHtml(me.getString(R.string.app_version, me.appInfo.verName)));
			}
		}
		me.sizeView.setText(ssb);

		// Closed comments show the tip view, keeping its default text if no tip was sent;
		// otherwise the list loads comments under commentId.
		if (me.appInfo.commentClosed) {
			me.commentTipsView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(me.appInfo.commentTips)) {
				me.commentTipsView.setText(me.appInfo.commentTips);
			}
		} else {
			me.commentList.setMangaId(me.commentId);
			me.commentList.reset();
		}
	}

	/**
	 * The first call binds to ServiceMain, and the refresh then happens in onServiceConnected;
	 * later loads reuse the existing connection.
	 */
	static void bindOrConnectService(ActivityApp me) {
		if (me.serviceConnection != null)
			me.refreshDownloadState();
		else {
			me.bindService(new Intent(me, ServiceMain.class), me.serviceConnection = me.new AppServiceConnection(), BIND_AUTO_CREATE);
		}
	};

	/**
	 * Installs only if the apk file is already there, then asks ChapterDownloader to watch for the
	 * package named by bootParam.
	 */
	private void installApk() {
		if (appInfo == null) {
			return;
		}
		boolean exists = FileUtil.isPathValid(apkPath);
		if (exists) {
			BukaUtils.installApk(this, apkPath);
			ChapterDownloader.startInstallCheck(appId, appInfo.bootParam);
		}
	}

	/**
	 * Needs the service and app info loaded and no download already running for this app.
	 */
	private void startDownload() {
		if (downloaded || appInfo == null || appService == null) {
			return;
		}

		// The downloading notice is sent only for a fresh download, when neither a finished apk
		// nor a partial ".tmp" file exists.
		boolean uncompleted_exists = FileUtil.isPathValid(apkPath + ".tmp");
		boolean exists = FileUtil.isPathValid(apkPath);
		if (!exists && !uncompleted_exists) {
			ChapterDownloader.notifyDownloading(appInfo.appId);
		}

		// The service module is treated as an AppDownloadService; the activity itself is passed in
		// the callback along with id, name and package.
		ServiceModule serviceModule = appService;
		AppInfo2 appInfo = this.appInfo;
		((AppDownloadService) serviceModule).download(appInfo.downloadUrl, this.apkPath, true, new ApkDownloadCallback(this, this.appId, appInfo.name, appInfo.bootParam));
		setActionButton(2);
		// Downloads opened from the shake screen are also recorded in ShakeGameStore, along with a
		// JSON copy built from the same fields.
		if (getIntent().getIntExtra("ref", 0) == ReaderConstants.REF_SHAKE) {
			ShakeGameStore store = ShakeGameStore.getInstance();
			AppInfo3 game = new AppInfo3();
			game.appId = appInfo.appId;
			game.logoUrl = appInfo.logoUrl;
			game.title = appInfo.name;
			game.size = appInfo.size;
			game.downloadUrl = appInfo.downloadUrl;
			game.bootParam = appInfo.bootParam;
			game.rawJson = String.format("{\"appid\":%d,\"name\":\"%s\",\"logo\":\"%s\",\"downurl\":\"%s\",\"bootparam\":\"%s\",\"size\":%d}", game.appId, appInfo.name, appInfo.logoUrl, appInfo.downloadUrl, appInfo.bootParam, appInfo.size);
			store.addGame(this, game);
		}
	}

	/**
	 * Cancelling the old task first keeps an older reply from binding over a newer request.
	 */
	private void restartInfoTask() {
		if (infoTask != null) {
			infoTask.cancel(true);
		}
		infoTask = new AppInfoTask();
		infoTask.executeOnThreadPool(new Void[0]);
	}

	private void readIntent(Intent it) {
		appId = it.getIntExtra("appid", 0);
		// Comment threads for apps are keyed by appId plus one million; appId 42 gives 1000042.
		commentId = 1000000 + appId;
		autoDownload = it.getBooleanExtra("autodownload", false);
	}

	/**
	 * Download callbacks carry a URL or path, and only ones equal to this app's download URL are
	 * handled.
	 */
	private boolean isCurrentApp(String url_or_path) {
		if (appInfo == null) {
			return false;
		}
		return appInfo.downloadUrl != null && appInfo.downloadUrl.equals(url_or_path);
	}

	/**
	 * Brings the button and progress in line with the service: an active download shows stop, and
	 * a partial download with no finished apk shows continue.
	 */
	private void refreshDownloadState() {
		if (appService != null && appInfo != null) {
			downloaded = ((AppDownloadService) appService).isDownloading(appInfo.downloadUrl, apkPath);
			int fileDownloadProgress = ((AppDownloadService) appService).getDownloadedSize(appInfo.downloadUrl, apkPath);
			if (downloaded) {
				setActionButton(2);
				updateProgress(fileDownloadProgress, appInfo.size * 1024, 0);
			} else if (fileDownloadProgress > 0 && !FileUtil.isPathValid(apkPath)) {
				setActionButton(3);
				updateProgress(fileDownloadProgress, appInfo.size * 1024, 1);
			}

			// Auto-download runs once per intent; it installs if an apk is already waiting, and
			// otherwise downloads only for accounts above level 5.
			if (autoDownload) {
				autoDownload = false;
				if (actionState == 5) {
					reportAction(4);
					installApk();
				} else {
					if (AccountManager2.getInstance().getLevel() > 5) {
						reportAction(1);
						startDownload();
					}
				}
			}
		}
	}

	/**
	 * Every report carries the opening screen's "ref" extra and "ref_param", defaulting to 0 and
	 * "0" when absent.
	 */
	private void reportAction(int action) {
		int ref = getIntent().getIntExtra("ref", 0);
		String ref_param = getIntent().hasExtra("ref_param") ? getIntent().getStringExtra("ref_param") : "0";
		BukaUtils.reportAppEvent(appId, action, ref, ReaderConstants.REF_APP_DETAIL, ref_param);
	}

	/**
	 * Chooses the button from the installed package and the apk file; when neither applies, the
	 * button keeps its previous state.
	 */
	private void updateButtonState() {
		if (appInfo == null) {
			return;
		}
		String searchPkg = appInfo.bootParam;
		PackageManager pm = getPackageManager();
		Intent i = pm.getLaunchIntentForPackage(searchPkg);
		if (i != null) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}

		// An installed package shows install or redownload when a newer version code exists,
		// depending on whether the apk file is present, and open otherwise.
		if (i != null) {
			if (appInfo.verCode != 0 && BukaUtils.isUpdateAvailable(this, appInfo.bootParam, appInfo.verCode)) {
				// upgradable.
				if (FileUtil.isPathValid(apkPath)) {
					// apk file exists.
					setActionButton(5);
				} else {
					// apk file doesn't exist.
					setActionButton(7);
				}
			} else {
				// up to date.
				setActionButton(0);
			}
		} else {
			if (FileUtil.isPathValid(apkPath)) {
				// apk file exists.
				setActionButton(5);
			}
		}
	}

	// state 0:downloading 1:paused
	private void updateProgress(int value, int maxValue, int state) {
		// The state argument picks the text template: 1 uses app_downloading, 2 uses
		// app_download_stopped, and any other value uses app_downloaded; both sizes are formatted
		// as file sizes.
		progressMax = maxValue;
		progressValue = value;
		if (progressBar != null) {
			progressBar.setMax(maxValue);
			progressBar.setProgress(value);
		}
		if (sizeView != null) {
			int strid = R.string.app_downloaded;
			if (state == 1)
				strid = R.string.app_downloading;
			else if (state == 2)
				strid = R.string.app_download_stopped;
			String text = ActivityApp.this.getString(strid, ActivityApp.this.getString(R.string.app_progress, BukaUtils.formatFileSize(value), BukaUtils.formatFileSize(maxValue)));
			sizeView.setText(Html.fromHtml(text));
		}
	}

	/**
	 * Records the state even for values with no case, but returns early without recording it
	 * before the button is found; 4 hides the button.
	 */
	private void setActionButton(int action) {
		if (actionButton == null) {
			return;
		}
		actionState = action;
		if (action == 4) {
			actionButton.setVisibility(View.GONE);
		} else {
			actionButton.setVisibility(View.VISIBLE);
		}
		switch (action) {
			case 0: // open
				actionButton.setText(R.string.app_open);
				actionButton.setTextColor(getResources().getColor(R.color.app_action_text_color));
				break;
			case 1: // download
				actionButton.setText(R.string.app_download);
				actionButton.setTextColor(getResources().getColor(R.color.text_title));
				break;
			case 2: // stop
				actionButton.setText(R.string.app_stop);
				actionButton.setTextColor(getResources().getColor(R.color.text_title));
				break;
			case 3: // continue
				actionButton.setText(R.string.app_continue);
				actionButton.setTextColor(getResources().getColor(R.color.text_title));
				break;
			case 5: // install
				actionButton.setText(R.string.app_download);
				actionButton.setTextColor(getResources().getColor(R.color.text_title));
				break;
			case 6: // stopping
				actionButton.setText(R.string.app_stopping);
				actionButton.setTextColor(getResources().getColor(R.color.text_title));
				break;
			case 7: // redownload
				actionButton.setText(R.string.app_redownload);
				actionButton.setTextColor(getResources().getColor(R.color.text_title));
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the intent with every extra that readIntent and reportAction read.
	 */
	public static void start(Context context, int id, boolean auto, int ref, String ref_param) {
		Intent it_info = ActivityLauncher.newIntent(context, ActivityApp.class, "appid", id);
		it_info.putExtra("autodownload", auto);
		it_info.putExtra("ref", ref);
		it_info.putExtra("ref_param", ref_param);
		context.startActivity(it_info);
	}

	/**
	 * The post dialog uses request code 100, which onActivityResult watches for.
	 */
	@Override
	public void onActClick() {
		commentList.showPostDialog(this, 100, appInfo.name);
	}

	/**
	 * Called by the service, so the UI changes are posted to the main thread; result 0
	 * re-evaluates the button, anything else offers continue.
	 */
	@Override
	public void onDownloadFinished(String url_or_path, final int result) {
		if (!isCurrentApp(url_or_path)) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downloaded = false;
				if (result == 0) {
					updateButtonState();
				} else {
					setActionButton(3);
					updateProgress(progressValue, progressMax, 1);
				}
			}
		});
	}

	/**
	 * Throttles UI updates to when progress has grown by more than 80000 since the last shown
	 * value, or when nothing has been shown yet; for example 100000 then 150000 is skipped, but
	 * 190000 is shown.
	 */
	@Override
	public boolean onDownloadProgress(String url_or_path, final int progress, final int max) {
		if (!isCurrentApp(url_or_path)) {
			return true;
		}
		// 进度相差超过80k才更新ui
		if (progress - progressValue > 80 * 1000 || progressValue == 0) {
			progressValue = progress;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateProgress(progressValue, max, 0);
				}
			});
		}
		// Returns false once stop has been pressed, true otherwise, including for other apps'
		// downloads.
		return paused ? false : true;
	}

	@Override
	public void onDownloadStarted(final String url_or_path) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isCurrentApp(url_or_path)) {
					downloaded = true;
					paused = false;
					setActionButton(2);
				}
			}
		});
	}

	/**
	 * Result code 8 from the post dialog reloads the comment list so a new comment shows up.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 8) {
			if (commentList != null) {
				commentList.setMangaId(commentId);
				commentList.reset();
			}
		}
	}

	/**
	 * The action button's behavior depends on actionState, and tapping the intro toggles between
	 * two lines and full length.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action) {
			// open,intall,download,stop,continue
			if (appInfo == null) {
				return;
			}
			switch (actionState) {
				// Launches the installed package by bootParam, and reports only if a launch intent
				// exists.
				case 0: {
					String searchPkg = appInfo.bootParam;
					PackageManager pm = getPackageManager();
					Intent i = pm.getLaunchIntentForPackage(searchPkg);
					if (i != null) {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					}
					if (i != null) {
						startActivity(i);
						reportAction(5);
					}
					break;
				}
				case 1:
					reportAction(1);
					startDownload();
					break;
				// Stopping only sets the flag; the next progress callback returns false, and the
				// button shows "stopping" until the service finishes.
				case 2: // stop
					paused = true;
					reportAction(2);
					setActionButton(6);
					break;
				case 3: // continue
					reportAction(3);
					startDownload();
					break;
				case 5: // install
					reportAction(4);
					installApk();
					break;
				case 7: // redownload
					reportAction(7);
					startDownload();
					break;
				default:
					break;
			}
		} else if (id == R.id.intro) {
			// expand or collapse
			descExpanded = !descExpanded;
			// Integer.MAX_VALUE removes the line limit when expanded.
			introView.setMaxLines(descExpanded ? Integer.MAX_VALUE : 2);
			expandIcon.setImageResource(descExpanded ? R.drawable.icon_app_intro_expand : R.drawable.icon_app_intro_collapsed);
			// The old height is captured before relayout so the pre-draw listener can animate from
			// it to the new height.
			int oldHeight = introView.getHeight();
			ViewTreeObserver vto = introView.getViewTreeObserver();
			vto.addOnPreDrawListener(new ExpandTextListener(this, oldHeight));
		}
	}

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		setStatusBarTranslucent(true);
		applyStatusBarStyle(false);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.app_info);
		// fadeDistance starts in dp and is converted here, before any scroll or inset callback
		// uses it.
		fadeDistance = ScreenUtil.dpToPx(fadeDistance, this);

		// readIntent must run before restartInfoTask, because the task's request uses appId.
		readIntent(getIntent());

		topBar = (TopBar) findViewById(R.id.topbar);
		topBar.setOnTopBarClickListener(this);
		topBar.getActView().setEnabled(false);

		commentList = (ViewMangaCommentList) findViewById(R.id.comment_list);
		commentList.initListView(null);
		commentList.setHeaderGradientListener(this);

		headerView = findViewById(R.id.header);

		bottomView = (ObliqueBottomView) findViewById(R.id.bottom_view);

		iconView = (ImageView) findViewById(R.id.icon);
		nameView = (TextView) findViewById(R.id.name);
		tagView = (TextView) findViewById(R.id.tags);
		sizeView = (TextView) findViewById(R.id.size);

		actionButton = (Button) findViewById(R.id.action);
		actionButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		introView = (TextView) findViewById(R.id.intro);
		introView.setOnClickListener(this);
		expandIcon = (ImageView) findViewById(R.id.expand);
		commentTipsView = (TextView) findViewById(R.id.comment_tips);

		statusBox = (ViewDownloadStatusBox) findViewById(R.id.status_box);
		statusBox.setIDownloadStatusBoxBtn(this);
		previewScroll = (ViewAppPreViewHScrollView) findViewById(R.id.preview_scroll);
		previewScroll.setupViews();

		// Starting the load also shows the status box's loading state in onPreExecute.
		restartInfoTask();
		CacheCleaner.getInstance().cancelCleanup();
		reportAction(6);
		ChapterDownloader.notifyViewing(appId);
	}

	/**
	 * Cancels the load, detaches from the service and the views, then schedules cache cleanup
	 * before the superclass runs.
	 */
	@Override
	protected void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// The listener is removed before unbinding so the service stops calling back into this
		// activity.
		if (serviceConnection != null) {
			serviceConnection.disconnect();
			unbindService(serviceConnection);
			serviceConnection = null;
		}

		if (previewScroll != null) {
			previewScroll.removeContainer();
		}

		if (actionButton != null) {
			actionButton.setOnClickListener(null);
		}
		topBar = null;
		previewScroll = null;

		if (commentList != null) {
			commentList.release();
			commentList = null;
		}
		appInfo = null;
		progressBar = null;
		CacheCleaner.getInstance().scheduleCleanup(getApplicationContext());
		super.onDestroy();
	}

	/**
	 * Intents without an appid are ignored; a different id reloads everything, while the same id
	 * only rereads the extras and refreshes, which can trigger auto-download again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int newAppId = intent.getIntExtra("appid", 0);
		if (newAppId == 0) {
			return;
		}
		if (newAppId != appId) {
			readIntent(intent);
			restartInfoTask();
		} else {
			readIntent(intent);
			refreshDownloadState();
		}
	}

	/**
	 * Recomputes the button on return, since the package may have been installed or removed
	 * meanwhile; it is skipped while a download runs so the stop button stays.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!downloaded) {
			updateButtonState();
		}
	}

	@Override
	public void onUpClick() {
		this.finish();
	}

	@Override
	public void onRetry(int retry_btn_id) {
		restartInfoTask();
	}

	/**
	 * Receives the download service from the binder and subscribes the activity to its callbacks.
	 */
	class AppServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			if (null != binder) {
				// Refreshing right after registering shows any download already running for this
				// app.
				appService = binder.getNotifyService();
				((AppDownloadService) appService).addListener(ActivityApp.this);
				refreshDownloadState();
			}
		}

		public void disconnect() {
			if (appService != null) {
				((AppDownloadService) appService).removeListener(ActivityApp.this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			disconnect();
		}
	}

	/**
	 * Runs the app info request off the main thread and binds or shows an error on completion.
	 */
	class AppInfoTask extends ThreadPoolTask {

		@Override
		protected void onPreExecute() {
			statusBox.showLoading();
		}

		/**
		 * Returns null if the request can't be built, the reply is empty, or it can't be parsed; a
		 * reply without "info" yields an object with only retCode set.
		 */
		@Override
		protected Object doInBackground(Object... params) {

			AppInfo2 info = null;
			MangaApi server = new MangaApi();
			String result = "";
			String json = "";
			try {
				JSONObject req = new JSONObject();
				req.put("f", "func_getappinfo");
				req.put("appid", appId);
				json = req.toString();
			} catch (JSONException ex) {
				return info;
			}

			// An empty string stands for a failed request.
			result = server.postToServer(json);
			if (result.equals("")) {
				return info;
			}

			info = new AppInfo2();
			try {
				JSONObject resultjson = new JSONObject(result);
				// A missing or non-integer "ret" throws and makes the whole result null.
				info.retCode = resultjson.getInt("ret");
				if (resultjson.has("info")) {
					JSONObject infojson = resultjson.getJSONObject("info");
					info.appId = BukaUtils.optInt(infojson, "appid", 0);
					info.title = BukaUtils.optString(infojson, "title", "");
					info.name = BukaUtils.optString(infojson, "name", "");
					info.downloadUrl = BukaUtils.optString(infojson, "downurl", "");
					info.logoUrl = BukaUtils.optString(infojson, "logo", "");
					info.message = BukaUtils.optString(infojson, "message", "");
					info.size = BukaUtils.optInt(infojson, "size", 0);
					BukaUtils.optString(infojson, "dev", "");
					info.intro = BukaUtils.optString(infojson, "intro", "");
					info.bootParam = BukaUtils.optString(infojson, "bootparam", "");
					BukaUtils.optLong(infojson, "crc", 0);
					Math.abs(BukaUtils.optInt(infojson, "ding", 0));
					Math.abs(BukaUtils.optInt(infojson, "cai", 0));
					info.verName = BukaUtils.optString(infojson, "vername", "");
					info.verCode = BukaUtils.optInt(infojson, "vercode", 0);
					info.commentClosed = BukaUtils.optInt(infojson, "commentclosed", 0) == 1;
					info.commentTips = BukaUtils.optString(infojson, "commenttips", "");
					// Each picture entry supplies a thumbnail and a full image at the same index,
					// so the two arrays always have the same length.
					if (infojson.has("pics")) {
						JSONArray jsonIntro = infojson.getJSONArray("pics");
						info.thumbs = new String[jsonIntro.length()];
						info.pics = new String[jsonIntro.length()];
						for (int i = 0; i < jsonIntro.length(); ++i) {
							String thumb = BukaUtils.optString(jsonIntro.getJSONObject(i), "thumb", "");
							String pic = BukaUtils.optString(jsonIntro.getJSONObject(i), "pic", "");
							info.thumbs[i] = thumb;
							info.pics[i] = pic;
						}
					}
				}
			} catch (JSONException e) {
				// Any malformed field discards the partly filled object rather than returning it.
				info = null;
			}
			return info;
		}

		@Override
		protected void onPostExecute(Object result) {
			AppInfo2 info = (AppInfo2) result;
			statusBox.hideBox();
			// A retCode other than 0 is treated like a network failure and offers retry.
			if (info != null && info.retCode == 0) {
				appInfo = info;
				bindAppInfo(ActivityApp.this);
				bindOrConnectService(ActivityApp.this);
			} else {
				showLoadError(ActivityApp.this);
			}
		}
	}
}
