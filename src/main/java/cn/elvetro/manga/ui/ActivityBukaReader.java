/*
 * Runs a paged comic reader screen. onCreate restores the saved chapter and page of one manga from
 * the local history list and builds the menu, share, bookmark and loading views. reloadReader then
 * creates a PageLoadController, resolves the read mode and asks the loader for the current page
 * through reportPage. The reader view calls back through the PageCallback methods, which update
 * the shared position fields (chapterId, pageId, clipId). ReadRecorder writes those fields to the
 * local list after a 500 ms debounce, and savePosition syncs them to the account. Paid-chapter
 * events from EventBus attach ChapterPayLayout headers or footers, and updatePaidOverlay removes
 * them once a chapter is paid.
 */
package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.cache.CacheStore;
import app.cache.PageLoadController;
import app.cache.ProgressListener;
import app.cache.ImagePageProvider;
import app.cache.BorderPageProvider;
import app.support.AppConstants;
import app.support.ImageLoader;
import app.support.NativeAdManager;
import app.support.SettingsHolder;
import app.support2.NightModeManager;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.BookmarkManager;
import cn.elvetro.manga.logic.ChapterOrderLoader;
import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaInfo2;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.MenuItem2;
import cn.elvetro.manga.logic.NameValue2;
import cn.elvetro.manga.logic.NetworkTipHelper;
import cn.elvetro.manga.logic.PageCallback;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.PageViewer;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.dialog.MangaInfoDialog;
import cn.elvetro.manga.md.dialog.ShareDialog;
import cn.elvetro.manga.md.model.BuyParams;
import cn.elvetro.manga.md.model.ChapterOrder;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.md.widget.ChapterPayLayout;
import cn.elvetro.manga.ui.hd.HDViewBukaReaderMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityBukaReader extends BukaBaseActivity implements
		PageCallback, ReaderActionListener,
		NetworkTipHelper.NetworkTipListener,
		ViewRecomAfterRead.RecomAfterReadListener {
	/**
	 * Reader menu overlay; the HD subclass is used for formal versions. setRequestedOrientation
	 * dereferences it, so it must exist before the first reloadReader call.
	 */
	ViewBukaReaderMenu readerMenu;
	private ViewRecomAfterRead recomAfterRead;
	private ViewGroup menuContainer;
	private OrientationListener orientationListener;
	/**
	 * Overlay with page info, clock and battery; onTapRegion reads its menu button rectangle, so
	 * taps assume it is set.
	 */
	private ViewReadInfo readInfo = null;

	/**
	 * Set when the bundle's free_recom is 1. Together with paidChapterShown and payCount == 0, it
	 * makes back and menu 100 open MangaInfoDialog instead of closing the reader.
	 */
	private boolean freeRecom;
	/**
	 * Inclusive chapter id range; a pay order whose cid lies inside it is marked unlockable.
	 */
	private int startUnlockableCid;
	private int endUnlockableCid;
	private int waitDays;
	/**
	 * Set once a pay header or footer has been attached in this session.
	 */
	private boolean paidChapterShown;
	/**
	 * Counts chapters paid here; any payment stops the MangaInfoDialog prompt on exit.
	 */
	private int payCount;

	/**
	 * Derived in reloadReader from readMode (3, 5, 6 or 9) and flipped by menu 203; it picks
	 * orientation, menu layout and region tap behaviour.
	 */
	private boolean portrait = true;
	/**
	 * Current layout mode. The values 90 and 91 are not final: reloadReader replaces them with the
	 * layout or page mode stored by RecordManager.
	 */
	private int readMode = 0;
	/**
	 * Taken from the upper 16 bits of the history record type; the value 9 remaps modes 5 and 2 in
	 * reloadReader.
	 */
	private int recomReadMode = 0;

	/**
	 * 2 when readMode is 1, otherwise 1; reportPage uses it to pick which page record type to
	 * enqueue.
	 */
	private int pageDirection;
	private int pageCount;
	/**
	 * Page and clip indexes are stored packed as pageId << 16 | clipId, so each must fit in 16
	 * bits.
	 */
	private int pageId;
	private int clipId;
	/**
	 * Chapter id; getChapterTitle reads its high 16 bits as a chapter type and its low 16 bits as
	 * the number.
	 */
	private int chapterId;

	private int recomCtrlType;
	private String recomCtrlParam;

	private int mangaId;
	private String mangaTitle;
	public MangaInfo2.ChapterLink[] chapters = null;
	private String chapterTitle;

	/**
	 * True until the first onPageChanged call, so the opening chapter is counted even when its id
	 * does not change.
	 */
	private boolean firstPage = true;

	/**
	 * Elapsed-realtime start of the current foreground period; 0 means no period is running.
	 * onPause adds the period to readCost.
	 */
	private long resumeTime = 0;
	/**
	 * Accumulated foreground time in ms, which reportReadStat converts to whole seconds.
	 */
	private long readCost = 0;
	private long loadStart = 0;
	/**
	 * Time from loadStart to the first shown page. It is 0 while unmeasured; after a report it is
	 * set to -1, so the == 0 checks never measure it again.
	 */
	private long waitTime = 0;
	/**
	 * The first progress event from the loader is kept. If the second event also has type 2, the
	 * loading view shows an error.
	 */
	private int eventCount = 0;
	private int firstEventType = 0;
	private long firstEventValue = 0;

	/**
	 * Distinct chapter ids read since the last report, kept as strings and joined with commas for
	 * the read event.
	 */
	private ArrayList<String> chapterIds = new ArrayList<String>();
	private String mangaLogoUrl;
	private String mangaLogoDir;

	private boolean favorite = false;

	/**
	 * Last position synced to the account; savePosition skips moves of fewer than 5 pages or clips
	 * from it.
	 */
	private int lastProgress = 0;
	private int lastUpChapterId;
	private String lastUpTime;
	private int recomModeSet;
	private boolean downloaded = false;
	private boolean recomShown = false;
	private boolean recomPreloaded = false;
	/**
	 * Keys of the form cid_position for each page shown. Its size is reported as pics, and
	 * reaching 10 triggers the favorite prompt on back.
	 */
	private HashSet<String> viewedPages = new HashSet<String>();
	private ImageLoaderCallback imageLoaderCallback = new ImageLoaderCallback();
	private ReadStatListener progressListener = new ReadStatListener();

	PageLoadController imageLoader;
	private int refer;
	private String referParam;
	private int favoriteRefer;
	private String favoriteReferParam;

	private boolean volumeKeyPaging = false;

	/**
	 * Minimum network condition the loader needs. ImageLoaderCallback.isActive compares against
	 * it, and onLoadStatus shows a tip when the network is below it.
	 */
	private int netCond = 0;
	/**
	 * True while a network tip is outstanding, so onLoadStatus does not show it again. The load
	 * reset, finish and net-change callbacks clear it.
	 */
	private boolean loadPending = false;

	private Toast toast;

	/**
	 * When false, recomAfterRead is never created, so every use of that view is guarded by this
	 * flag or a null check.
	 */
	private boolean recomAfterReading = true;

	/**
	 * Marks that the after-read recommendation footer has been attached; attaching a pay footer
	 * clears it.
	 */
	private boolean recomFooterShown = false;

	private String commentTips = "";
	private boolean commentClosed;

	private PowerManager.WakeLock wakeLock = null;

	private Handler handler = new Handler();
	private WakeLockReleaser wakeLockReleaser = new WakeLockReleaser();

	/**
	 * The header and footer flags stop the same pay overlay from being attached twice.
	 * updatePaidOverlay and reloadReader clear them.
	 */
	private boolean headerShown = false;
	private boolean footerShown = false;
	private ChapterPayLayout headerChapterList;
	private ChapterPayLayout footerChapterList;

	/**
	 * Last updated chapter id from the history record. Reading past half of that chapter preloads
	 * recommendation comments.
	 */
	private int lastUpCid = 0;

	private ViewRegionTips2 regionTips;

	/**
	 * 1 matches the first quality dialog choice and 0 the second. imageQuality is the sample flag
	 * BukaUtils derives from it.
	 */
	private int readQuality = 1;
	private int imageQuality = 1;
	/**
	 * Cleared when the user picks a quality by hand; after that, loadQuality no longer applies the
	 * network downgrade.
	 */
	private boolean autoQuality = true;

	ViewBukaReader readerView;
	private ViewBukaReaderLoading loadingView;
	private BookmarkManager bookmarkStore;

	/**
	 * Landscape direction requested when not in portrait; OrientationListener switches it between
	 * normal and reverse landscape.
	 */
	private int orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

	private Dialog brightnessDialog;
	private String shareUrl;
	private String shareDetailUrl;
	private GridDialog shareDialog;

	/**
	 * Share state: a view snapshot, the PNG path written in menu 200, and the full and thumbnail
	 * byte arrays DecodeTask builds from that file.
	 */
	private Bitmap snapshot;
	private String shareImagePath;
	private byte[] shareImageData;
	private byte[] shareThumbData;

	private ItemListDialog moreMenu;
	private boolean shareImageFailed;
	private String shareTitle;
	private String shareText;
	private String shareUrl2;

	private DecodeTask imageTask;

	private Handler autoReleaseHandler;
	private Runnable autoReleaseTask;

	/**
	 * Share target chosen before DecodeTask finished; onPostExecute replays it and resets it to 0.
	 */
	private int pendingShareWay = 0;
	private AlertDialog exitDialog;

	/**
	 * Persists reading position; null when the local list could not be opened, in which case
	 * onCreate finishes.
	 */
	private ReadRecorder readRecorder;

	/**
	 * Drops the share snapshot and its encoded data and cancels a running decode. onResume calls
	 * it, so the next share action rebuilds the image from the current page.
	 */
	final void releaseCache() {
		if (readerView != null) {
			readerView.destroyDrawingCache();
			readerView.setDrawingCacheEnabled(false);
		}

		shareImageData = null;
		shareThumbData = null;
		snapshot = null;
		shareImagePath = null;
		if (imageTask != null) {
			imageTask.cancel(true);
			imageTask = null;
		}
	}

	/**
	 * Maps dialog index 0 to quality 1 and index 1 to quality 0, the reverse of the checked index
	 * set in menu 500. Only a real change is stored as the default and triggers a forced reload,
	 * and the manual choice turns off auto quality.
	 */
	private class QualityDialogListener implements SingleChoiceDialog.ChoiceCallback {

		@Override
		public void onSelected(int which) {
			if (which == 0) {
				if (setReadQuality(ActivityBukaReader.this, 1, false)) {
					AppPrefs.getInstance().setDefaultQuality(
							ActivityBukaReader.this, 1);
					reloadReader(true);
				}
			} else if (which == 1) {
				if (setReadQuality(ActivityBukaReader.this, 0, false)) {
					AppPrefs.getInstance().setDefaultQuality(
							ActivityBukaReader.this, 0);
					reloadReader(true);
				}
			}
		}

		@Override
		public void onDismissed() {

		}

		@Override
		public void onCancel() {

		}
	}

	private class PayChapterListener implements
			ChapterPayLayout.PayForChapterListener {

		@Override
		public void onPayStart() {
			// do nothing
		}

		@Override
		public void onPayingChanged(int state) {
			// State 0 sets an OK result carrying has_new_paid_chapter so the caller learns a
			// chapter was bought.
			if (state == 0) {
				Intent intent = new Intent();
				intent.putExtra("has_new_paid_chapter", true);
				setResult(RESULT_OK, intent);
			}
		}

		@Override
		public void onPayStateChanged(int state) {
			// do nothing
		}

		@Override
		public void onChapterPaid(int cid) {
			// Counting the payment suppresses the exit info dialog. The overlay is removed, and
			// the exit warning shown during payment is closed because it no longer applies.
			payCount++;
			updatePaidOverlay(ActivityBukaReader.this, cid);
			if (exitDialog != null && exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
		}
	}

	/**
	 * Linear scan keeps chapterIds free of duplicates, so each chapter appears once in the read
	 * report.
	 */
	private void addChapterId(int cid) {
		String id = String.valueOf(cid);

		boolean found = false;
		for (String curId : chapterIds) {
			if (curId.equals(id)) {
				found = true;
				break;
			}
		}

		if (!found) {
			chapterIds.add(id);
		}
	}

	/**
	 * compareFuncCode(current, paid) > 0 means the paid chapter lies before the current one, so
	 * its header is removed; otherwise the footer is removed. If the reader was stuck at the
	 * boundary, it steps once toward the unlocked chapter. Modes 2, 4 and 5 refresh their pages
	 * instead of stepping.
	 */
	static void updatePaidOverlay(ActivityBukaReader host, int cid) {
		int compared = BukaUtils.compareFuncCode(host.chapterId, cid);
		if (compared > 0 && host.headerShown) {
			host.headerShown = false;
			if (host.readerView != null) {
				host.readerView.getCurrentReaderView().setHeaderView(null);
			}
			if (host.headerChapterList != null) {
				host.headerChapterList.resetState();
			}
			// At the boundary when a switchable view has no previous item, or otherwise when the
			// clip index (mode 1) or page index is 0. Example: readMode 0 with pageId 0 leads to
			// prevPage.
			boolean restart = (host.readerView != null && host.readerView
					.getCurrentReaderView() instanceof SwitchableImageViewInBuka) ? !((SwitchableImageViewInBuka) host.readerView
					.getCurrentReaderView()).hasPrevious()
					: (host.readMode == 1 ? host.clipId : host.pageId) == 0;

			if (restart && host.readerView != null) {
				if (host.readMode != 2 && host.readMode != 4
						&& host.readMode != 5) {
					host.prevPage();
				} else {
					host.readerView.refreshPages();
				}
			}
		} else if (compared <= 0 && host.footerShown) {
			host.footerShown = false;
			if (host.readerView != null) {
				host.readerView.getCurrentReaderView().setFooterView(null);
			}
			if (host.footerChapterList != null) {
				host.footerChapterList.resetState();
			}
			// At the end when a switchable view has no next item, or otherwise when the index
			// equals pageCount - 1. Example: pageCount 20 with pageId 19 leads to nextPage.
			boolean restart = (host.readerView != null && host.readerView
					.getCurrentReaderView() instanceof SwitchableImageViewInBuka) ? !((SwitchableImageViewInBuka) host.readerView
					.getCurrentReaderView()).hasNext()
					: (host.readMode == 1 ? host.clipId : host.pageId) == host.pageCount - 1;
			if (restart && host.readerView != null) {
				if (host.readMode != 2 && host.readMode != 4
						&& host.readMode != 5) {
					host.nextPage();
				} else {
					host.readerView.refreshPages();
				}
			}
		}
	}

	private void prevPage() {
		if (readerView != null) {
			readerView.onTapPrevious();
		}
	}

	private void nextPage() {
		if (readerView != null) {
			readerView.onTapNext();
		}
	}

	/**
	 * Shows or hides the clock and page info overlay according to the clipinfo preference, which
	 * defaults to on. A null 12/24-hour system setting leaves the time format unchanged.
	 */
	private void updateClipInfo() {
		if (readInfo == null) {
			return;
		}

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (settings.getBoolean("clipinfo", true)) {
			String timeFormat = Settings.System.getString(getContentResolver(),
					Settings.System.TIME_12_24);

			if (timeFormat != null) {
				readInfo.setTimeType(timeFormat.equals("24"));
			}

			readInfo.updateTime();
			readInfo.setClockRunning(true);
			readInfo.setInfoShown(true);
		} else {
			readInfo.setInfoShown(false);
		}
	}

	/**
	 * Reads the VolumeKey preference. While paging by volume keys, the volume control stream
	 * becomes music; otherwise it is ring.
	 */
	private void updateVolumeKey() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		volumeKeyPaging = settings.getBoolean("VolumeKey", false);
		this.setVolumeControlStream(volumeKeyPaging ? AudioManager.STREAM_MUSIC
				: AudioManager.STREAM_RING);
	}

	/**
	 * Releases the wake lock only after more than 300000 ms (5 minutes) have passed since
	 * lastActiveTime; otherwise it checks again 5 minutes later. A lastActiveTime later than now
	 * also postpones the release.
	 */
	class WakeLockReleaser implements Runnable {
		public long lastActiveTime = SystemClock.elapsedRealtime();

		@Override
		public void run() {
			if (wakeLock == null) {
				return;
			}

			// check last active time to make sure we can release
			// waking lock
			long now = SystemClock.elapsedRealtime();
			if (lastActiveTime > now
					|| now - lastActiveTime <= 300000L) {
				handler.postDelayed(this, 300000L);
				return;
			}

			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**
	 * Rebuilds the reader in a fixed order. It detaches overlays, reloads quality, replaces the
	 * loader (clearing and resetting the old one), resolves the mode, orientation, direction and
	 * border removal, shows the loading view, and hands loader and mode to the reader view. Only
	 * then does it request the current page through reportPage.
	 */
	private void reloadReader(boolean forceReset) {
		headerShown = false;
		footerShown = false;
		recomFooterShown = false;
		PageViewer currentView = readerView.getCurrentReaderView();
		if (currentView != null) {
			currentView.setFooterView(null);
			currentView.setHeaderView(null);
		}

		loadQuality();

		readerMenu.setReadQuality(readQuality);

		// for image loader
		if (imageLoader != null) {
			// The old loader is cleared and reset before it is replaced, so it stops loading while
			// the new one starts.
			imageLoader.clear();
			imageLoader.reset();
			imageLoader = null;
		}

		imageLoader = new PageLoadController();
		imageLoader.setListener(imageLoaderCallback);
		imageLoader.setCallback(progressListener);

		// adjust read mode
		if (readMode == 90) {
			// Mode 90 resolves to the stored layout mode, or the normalized recommended mode when
			// none is stored; 91 does the same with the page mode and adjustMode.
			readMode = RecordManager.getLayoutMode(this);
			if (readMode == 0) {
				readMode = RecordManager.normalizeType(recomReadMode);
			}
		} else if (readMode == 91) {
			readMode = RecordManager.getPageMode(this);
			if (readMode == 0) {
				readMode = RecordManager.adjustMode(this, recomReadMode);
			}
		}

		// With recommended mode 9, mode 5 becomes 9 and mode 2 becomes 92.
		if (recomReadMode == 9 && readMode == 5) {
			readMode = 9;
		} else if (recomReadMode == 9 && readMode == 2) {
			readMode = 92;
		}

		portrait = (readMode == 3 || readMode == 6
				|| readMode == 5 || readMode == 9);

		// The overridden setRequestedOrientation also relabels the menu and region button, so
		// portrait must already be set here.
		if (portrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(orientationState);
		}

		if (readMode == 1) {
			pageDirection = 2;
		} else {
			pageDirection = 1;
		}

		// Modes 4 and 6 ask the loader to remove page borders; every other mode turns that off.
		if (readMode == 4 || readMode == 6) {
			imageLoader.setOption("remove_border", "true");
		} else {
			imageLoader.setOption("remove_border", "false");
		}

		loadingView.show();
		// Reports a reader_loading event only when a recommendation control type and parameter
		// came in the bundle.
		if (recomCtrlType > 0 && !TextUtils.isEmpty(recomCtrlParam)) {
			ArrayList<NamedValue> params = new ArrayList<NamedValue>();
			params.add(new KeyValuePair("mid", Integer.toString(mangaId)));
			params.add(new KeyValuePair("type", Integer.toString(recomCtrlType)));
			if (!TextUtils.isEmpty(recomCtrlParam)) {
				params.add(new KeyValuePair("param", recomCtrlParam));
			}
			params.add(new KeyValuePair("action", Integer.toString(1)));
			StatsReporter.getInstance().addEvent("reader_loading", params, 0);
		}
		readerView.setElveTroImageLoader(imageLoader);
		readerView.setReadModeAndReset(readMode, forceReset);

		// Enqueues the first page request; until this runs, the new loader has nothing to load.
		reportPage(pageDirection, chapterId, pageId, clipId);
	}

	/**
	 * readCost is divided from ms into whole seconds, and nothing is reported below 1 second.
	 * Example: 2500 ms reports cost 2. After a report, the timer restarts, the cost and chapter
	 * list are cleared, and waitTime becomes -1.
	 */
	final void reportReadStat() {
		if (mangaId == 0) {
			return;
		}

		readCost /= 1000;
		if (readCost < 1) {
			return;
		}

		StringBuffer chapterIdsString = new StringBuffer();
		for (int i = 0; i < chapterIds.size(); i++) {
			chapterIdsString.append(chapterIds.get(i));
			if (i < chapterIds.size() - 1) {
				chapterIdsString.append(",");
			}
		}

		// report
		ArrayList<NamedValue> params = new ArrayList<NamedValue>();
		params.add(new KeyValuePair("mid", Integer.toString(mangaId)));
		params.add(new KeyValuePair("cost", Long.toString(readCost)));
		params.add(new KeyValuePair("chaps", chapterIdsString.toString()));
		params.add(new KeyValuePair("pics", String.valueOf(viewedPages.size())));
		params.add(new KeyValuePair("ty", "buka"));
		params.add(new KeyValuePair("rm", Integer.toString(readMode)));
		params.add(new KeyValuePair("wt", Long.toString(waitTime)));
		params.add(new KeyValuePair("rq", Integer.toString(readQuality)));
		params.add(new KeyValuePair("fit", Long.toString(firstEventValue)));
		params.add(new KeyValuePair("fav", String.valueOf(favorite)));
		params.add(new KeyValuePair("dl", String.valueOf(downloaded)));
		params.add(new KeyValuePair("ref", Integer.toString(refer)));
		if (!TextUtils.isEmpty(referParam)) {
			params.add(new KeyValuePair("ref_param", referParam));
		}
		StatsReporter.getInstance().addEvent("read", params, 0);

		resumeTime = SystemClock.elapsedRealtime();
		readCost = 0;
		chapterIds.clear();
		waitTime = -1;
	}

	/**
	 * Sends recom_after_read_show at most once per activity, using the control type and parameter
	 * held by the recommendation view.
	 */
	private void reportRecomShow() {
		if (recomShown) {
			return;
		}

		int mid = mangaId;
		int type = recomAfterRead.getRecomCtrlType();
		String param = recomAfterRead.getRecomCtrlParam();
		ArrayList<NamedValue> params = new ArrayList<NamedValue>();
		params.add(new KeyValuePair("mid", Integer.toString(mid)));
		params.add(new KeyValuePair("type", Integer.toString(type)));
		params.add(new KeyValuePair("param", param));
		StatsReporter.getInstance().addEvent("recom_after_read_show", params, 0);
		recomShown = true;
	}

	/**
	 * Records the type and value of the loader's first progress event, and the value is reported
	 * as fit. When the first two events both have type 2, an error text is posted to the loading
	 * view on the UI thread.
	 */
	class ReadStatListener implements ProgressListener {
		@Override
		public void onUpdate(final int type, long value) {
			eventCount++;
			if (eventCount == 1) {
				firstEventType = type;
				firstEventValue = value;
			} else if (eventCount == 2) {
				if (firstEventType == 2 && type == 2) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadingView != null) {
								loadingView
										.setErrorInfo(getString(2131689493));
							}
						}
					});
				}
			}
		}
	}

	class ImageLoaderCallback implements PageLoadController.Listener {
		@Override
		public boolean isActive() {
			// The loader works only while the current network condition is at least the required
			// netCond.
			return AccountManager2.getInstance().getNetCond() >= netCond;
		}

		@Override
		public void onTaskDone(final CacheStore.Slot slot, final int taskId, final int index,
                               final int total) {
			// Loader callbacks can arrive off the UI thread, so view updates are posted. A
			// destroyed activity has a null readerView and is skipped.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (readerView == null) {
						return;
					}

					// This reserved task id re-requests the current chapter from page 0 and clip 0
					// instead of updating the page range.
					if (taskId == 2147483645) {
						reportPage(pageDirection, chapterId, 0, 0);
					} else {
						readerView.getCurrentReaderView().setPageRange(index, total);
						readerView.setCurrentPage(taskId);
						readerView.refreshPages();
					}
				}
			});
		}

		@Override
		public void onPageLoaded(int taskId, int index, String path) {

		}
	}

	/**
	 * Type 1 enqueues a border page record carrying chapter, page and imageQuality. Type 2
	 * enqueues a cached page record where clip 0xffff becomes offset 0, the page goes in cacheSlot
	 * and imageQuality in pageSize. Other types enqueue nothing, and imageLoader must already
	 * exist.
	 */
	private void reportPage(int type, int cid, int pid, int clipId) {
		if (type == 1) {
			BorderPageProvider.PageInfo pageRecord = new BorderPageProvider.PageInfo();
			pageRecord.id = 1;
			pageRecord.bookId = mangaId;
			pageRecord.pageIndex = cid;
			pageRecord.pageOffset = pid;
			pageRecord.cacheSlot = imageQuality;
			imageLoader.enqueueUpdate(pageRecord);
		} else if (type == 2) {
			ImagePageProvider.CachedPage pageRecord = new ImagePageProvider.CachedPage();
			pageRecord.id = 2;
			pageRecord.bookId = mangaId;
			pageRecord.pageIndex = cid;
			pageRecord.pageOffset = clipId == 0xffff ? 0 : clipId;
			pageRecord.cacheSlot = pid;
			pageRecord.pageSize = imageQuality;
			imageLoader.enqueueUpdate(pageRecord);
		}
	}

	/**
	 * In portrait, the region popup preference selects tip type 1 or 2 and a matching button
	 * label. In landscape, clip modes 7 and 8 use type 3 and all other modes use type 0.
	 */
	private void updateRegionButton() {
		if (portrait) {
			if (readerMenu == null || regionTips == null) {
				return;
			}

			if (AppPrefs.getInstance().isRegionPopupEnabled(this)) {
				regionTips.setType(1);
				readerMenu.setRegionBtn(2131690734);
			} else {
				regionTips.setType(2);
				readerMenu.setRegionBtn(2131690735);
			}
		} else {
			boolean clipMode = (readMode == 7 || readMode == 8);
			regionTips.setType(clipMode ? 3 : 0);
			readerMenu.setRegionBtn(2131690738);
		}
	}

	/**
	 * Has side effects: it closes the menu if open, or else hides the region tips, and reports
	 * whether it closed anything. At most one overlay is closed per call, so a tap or back press
	 * first just clears an overlay.
	 */
	private boolean isOverlayShowing() {
		// check if overlay shown
		boolean overlayShown = false;
		if (readerMenu != null) {
			if (readerMenu.dismissMenu()) {
				overlayShown = true;
			}
		}

		if (!overlayShown && regionTips != null) {
			if (regionTips.hide()) {
				overlayShown = true;
			}
		}

		return overlayShown;
	}

	/**
	 * Checks in order: overlay dismissal, then the menu button area (strictly between its left and
	 * right edges and below its top), then the tapped region. Region 0 opens the menu, -1 turns
	 * back and 1 turns forward. It returns true in every case.
	 */
	public boolean onTapRegion(int x, int y) {

		if (isOverlayShowing()) {
			return true;
		}

		// check if menu button
		Rect menuRect = readInfo.getMenuBtnRect();
		if (x > menuRect.left && x < menuRect.right && y > menuRect.top
				&& readerMenu != null) {
			readerMenu.showMenu();
			return true;
		}

		// check tapped region
		boolean handled = true;
		int region = regionTips.getRegion(x, y);
		int noneRegion = ViewRegionTips2.REGION_NONE;
		if (region == 0) {
			if (readerMenu != null) {
				readerMenu.showMenu();
			}
		} else if (region == -1) {
			prevPage();
		} else if (region == 1) {
			nextPage();
		}

		return handled;
	}

	/**
	 * Stores the packed position and prefers the local logo directory over the logo URL. The
	 * favorite event with action 1 is reported even when adding fails; the toast appears only on
	 * success.
	 */
	private void addFavorite() {
		favorite = true;
		if (BukaUtils.addFavorite(this, mangaId, mangaTitle,
				chapterId, chapterTitle, pageId << 16 | clipId,
				BukaUtils.defaultIfEmpty(mangaLogoDir, mangaLogoUrl),
				lastUpChapterId, lastUpTime, null, null, recomModeSet, 0, true)) {
			if (recomAfterRead != null) {
				recomAfterRead.setTextFavorite(true);
			}
			Toast.makeText(this, getString(2131689963),
					Toast.LENGTH_SHORT).show();
		}
		BukaUtils.reportFavEvent(mangaId, 1, favoriteRefer, favoriteReferParam);

	}

	/**
	 * fav true means the manga is currently a favorite and should be removed, reporting action 2;
	 * fav false adds it through addFavorite.
	 */
	public void setFavorite(boolean fav) {
		favorite = fav == false;

		if (fav) {
			if (BukaUtils.applyFavorite(this, mangaId, true)) {

				if (recomAfterRead != null) {
					recomAfterRead.setTextFavorite(false);
				}
				Toast.makeText(this, getString(2131689973),
						Toast.LENGTH_SHORT).show();

			}
			BukaUtils.reportFavEvent(mangaId, 2, favoriteRefer, favoriteReferParam);
		} else {
			addFavorite();
		}
	}

	public void openComments() {
		ActivityMangaComment.start(this, mangaId, mangaTitle, commentClosed,
				commentTips);
	}

	public void openFeedback() {
		ShareDialog dialog = new ShareDialog(this, 63, 42,
				Integer.toString(mangaId));
		dialog.setShareData(mangaTitle, "", shareDetailUrl, mangaLogoUrl);
		dialog.show();
	}

	/**
	 * Syncs only for favorites of a logged-in user. The position compared is the clip in mode 1
	 * and the page otherwise. Example: lastProgress 10 skips positions 6 to 14 and syncs 15. The
	 * host's chapter and a packed page/clip value are saved asynchronously.
	 */
	static void savePosition(ActivityBukaReader host, int mid, int cid,
			int clipId, int pid) {
		if (host.favorite && UserManager.getInstance().isLoginValid()) {
			int position = host.readMode == 1 ? clipId : pid;

			if (position - host.lastProgress < 5
					&& host.lastProgress - position < 5) {
				// do nothing
				return;
			}

			host.lastProgress = position;

			HistorySyncManager.getInstance().saveRecordAsync(
					UserManager.getInstance().getUser().getUserId(),
					host.mangaId, host.chapterId, pid << 16 | clipId, 1);
		}
	}

	/**
	 * Wraps the local manga list for one manga. Every save also runs savePosition and renews the
	 * wake lock, so page activity keeps the screen awake and the account in sync.
	 */
	class ReadRecorder {
		private MangaLocalList dbMangaStore;
		private Handler handler = new Handler();
		private Runnable saveTask = new Runnable() {
			@Override
			public void run() {
				saveNow();
			}
		};

		private boolean reportAndRenew() {
			savePosition(ActivityBukaReader.this, mangaId, chapterId, clipId,
					pageId);
			renewWakeLock(ActivityBukaReader.this);
			return true;
		}

		/**
		 * Returns false when the local list cannot be opened; onCreate then finishes the activity.
		 */
		public boolean open() {
			boolean success = false;
			dbMangaStore = new MangaLocalList();
			if (!dbMangaStore.open(ActivityBukaReader.this)) {
				dbMangaStore = null;
			}

			success = (dbMangaStore != null);
			return success;
		}

		/**
		 * Removing the pending task before reposting restarts the 500 ms timer, so a burst of
		 * scroll events produces a single database write. The sync and wake-lock renewal still run
		 * on every call.
		 */
		public void scheduleSave() {
			reportAndRenew();

			if (dbMangaStore == null) {
				return;
			}

			handler.removeCallbacks(saveTask);
			handler.postDelayed(saveTask, 500);
		}

		/**
		 * Synchronized because flush also calls it from the background thread started in onPause.
		 */
		public synchronized void saveNow() {
			reportAndRenew();

			if (dbMangaStore == null) {
				return;
			}

			int progress = pageId << 16 | clipId;
			dbMangaStore.updateReadRecord(mangaId, chapterId, progress,
					chapterTitle, recomModeSet);
		}

		public synchronized void flush() {
			saveNow();

			if (dbMangaStore == null) {
				return;
			}

			BukaUtils.syncFavoriteItem(mangaId, dbMangaStore, 0);
		}

		/**
		 * Keeps the upper 16 bits of the stored type (the recommended mode) and replaces the lower
		 * bits. Example: stored 0x00090003 with mode 91 (0x5B) gives 0x0009005B.
		 */
		public synchronized void updateMode(int mode) {
			if (dbMangaStore != null) {
				int mid = mangaId;
				if (dbMangaStore != null) {
					MangaHistoryDao.HistoryRecord info = dbMangaStore
							.findByMid(mid);
					int readModeAndType = mode | ((info.type >> 16) & 0xffff)
							<< 16;

					dbMangaStore.setReadMode(mid, readModeAndType);
				}
			}
		}

		/**
		 * Cancels any pending debounced save and drops the store reference.
		 */
		public void release() {
			if (handler != null && saveTask != null) {
				handler.removeCallbacks(saveTask);
			}

			if (dbMangaStore != null) {
				dbMangaStore.getClass();
				dbMangaStore = null;
			}
		}
	}

	/**
	 * Type 0 records the first wait time while the loading view is up. Type 2 is ignored. Any
	 * other type shows a toast when offline. Otherwise, if the network is below the required
	 * condition and no tip is pending, it shows one tip and marks it pending.
	 */
	public void onLoadStatus(int type, int position) {
		if (type == 0) {
			if (loadingView != null && loadingView.isLoading()
					&& waitTime == 0 && loadStart != 0) {
				waitTime = SystemClock.elapsedRealtime() - loadStart;
			}
		} else if (type != 2) {
			int netCond = AccountManager2.getInstance().getNetCond();
			if (netCond == 0) {
				if (toast != null) {
					toast.setText(2131690470);
					toast.show();
				}
				return;
			}

			if (loadPending) {
				return;
			}

			if (netCond < this.netCond) {
				loadPending = true;
				NetworkTipHelper.showTip(this, 1, 0, false, this);
			}
		}
	}

	/**
	 * Each scroll schedules a debounced save of the current position.
	 */
	public void onPageScroll(int left, int top, int deltaX, int deltaY) {
		if (readRecorder != null) {
			readRecorder.scheduleSave();
		}
	}

	public void onPageChanged(int position, int clip, int total, int cid) {
		// Returns early until the info overlay and menu exist.
		if (readInfo == null || readerMenu == null)
			return;
		
		// The opening chapter is recorded on the first call; later calls record and retitle a
		// chapter only when the id changes.
		if(firstPage && this.chapterId == cid)
			addChapterId(cid);
		else if (this.chapterId != cid){
			this.chapterId = cid;
			this.chapterTitle = getChapterTitle(cid);
			addChapterId(cid);
		}

		firstPage = false;

		final String viewedId = String.format("%d_%d", cid, position);
		viewedPages.add(viewedId);

		// Preloads recommendation comments once, when the last updated chapter is read past its
		// middle. Example: total 20 triggers from position 11, since 11 > 10.
		if (recomAfterReading) {
			if (lastUpCid == this.chapterId && position > total / 2) {
				if (!recomPreloaded) {
					recomPreloaded = true;
					recomAfterRead.loadComments();
				}
			}
		}

		this.pageId = position;
		this.clipId = clip;
		this.pageCount = total;
		
		readerMenu.setPageCount(total);

		// Mode 1 shows the clip index instead of the page index; both displays are 1-based.
		int readPosition = position;
		if (readMode == 1) {
			readPosition = clip;
		}

		readerMenu.setPage(readPosition);

		readInfo.setPageInfo(readPosition + 1, total, chapterTitle);

		readerMenu.setMangaInfo(portrait ? String.format("%s %d/%d", chapterTitle, readPosition + 1, total) :
		String.format("%s %s %d/%d", mangaTitle, chapterTitle, readPosition + 1, total));

		readInfo.updateBattery();
	}

	/**
	 * On status 0, attaches the recommendation footer after 500 ms on the main thread. It is
	 * skipped when a pay footer is present or the footer was already shown, so a pay footer wins.
	 */
	public void showRecomFooterDelayed(int status)
	{
		if (recomAfterReading) {
			if (status == 0) {
				Runnable showFooter = new Runnable() {

					@Override
					public void run() {
						if (recomAfterRead != null && !footerShown && !recomFooterShown) {
							recomFooterShown = true;
							recomAfterRead.reloadRecom();
							if (readerView != null) {
								readerView.getCurrentReaderView().setFooterView(recomAfterRead);
							}
							reportRecomShow();
						}
					}
				};
				int delay = AppConstants.DEFAULT_DELAY;
				new Handler(Looper.getMainLooper()).postDelayed(showFooter, 500L);
			}
		}
	}

	/**
	 * Re-attaches the recommendation footer only after the delayed path has shown it once.
	 */
	public void showRecomFooter()
	{
		if(recomAfterRead != null && recomFooterShown) {
			recomAfterRead.reloadRecom();
			if(readerView != null) {
				readerView.getCurrentReaderView().setFooterView(recomAfterRead);
			}
			reportRecomShow();
		}
	}
 
	public void onPageShown(int position) {
 
		// On the last page of a chapter, a PreloadRunnable for this absolute index runs on the UI
		// thread. A size of 0 skips this.
		ViewBukaReader.PageInfo pageInfo = readerView.getPageInfo(position);
		if (pageInfo != null) {
			final int absIndex = position;
			int indexInChapter = pageInfo.slot;
			int chapterTotalPages = pageInfo.size;

			// last page of the chapter
			if (chapterTotalPages != 0 && indexInChapter == chapterTotalPages - 1) {
                PreloadRunnable preloadRunnable = new PreloadRunnable(this, absIndex);
                AppConstants.runOnUiThread(preloadRunnable);
			}
		}
 
		// The first page shown while loading records the wait time and moves the loading view on,
		// and the reader shows its tips.
		if (loadingView != null && loadingView.isLoading()) {
			if (waitTime == 0 && loadStart != 0) {
				waitTime = SystemClock.elapsedRealtime() - loadStart;
			}

			if (readerView != null) {
				loadingView.resumeLoading();
				readerView.showTips(menuContainer);
			}
		}

	}

	@Override
	public void onItemChanged(int index) {
		// In mode 1 the changed item is a clip, so page 0 is sent with that clip; otherwise the
		// item is the page.
		if (readMode == 1) {
			reportPage(pageDirection, chapterId, 0, index);
		} else {
			reportPage(pageDirection, chapterId, index, clipId);
		}
	}

	@Override
	public void onLoadReset() {
		loadPending = false;
	}

	@Override
	public void onLoadFinished(int type, int position) {
		loadPending = false;
	}

	@Override
	public void onIndexChanged(int menuId) {

		switch (menuId) {

		// Exit: a free-recommendation manga that showed a paid chapter and got no payment shows
		// the info dialog instead of finishing.
		case 100: {
			if (freeRecom
					&& paidChapterShown
					&& payCount == 0) {
				Dialog dialog = new MangaInfoDialog(this, mangaId);
				dialog.show();
				dialog.setOnDismissListener(new ReaderDismissListener2(this));
			} else {
				finish();
			}
			break;
		}
		case 101: {
			if (portrait) {
				// Flips the region popup preference, stores it, and shows a short tip about the
				// new layout, only in portrait.
				boolean regionPortrait = !AppPrefs.getInstance().isRegionPopupEnabled(this);
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext())
						.edit();
				editor.putBoolean("regionpotr", regionPortrait);
				editor.commit();
				updateRegionButton();

				// show a short hint about the new region layout
				String tips = getString(regionPortrait ? 2131690737 : 2131690736);
				Dialog dialog = new Dialog(this, 2131755541);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				TextView tipsView = new TextView(this);
				tipsView.setBackgroundResource(2131231044);
				tipsView.setTextColor(Color.WHITE);
				tipsView.setPadding(35, 35, 35, 35);
				tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
				tipsView.setText(Html.fromHtml(tips));
				dialog.setContentView(tipsView);
				WindowManager.LayoutParams attributes = dialog.getWindow()
						.getAttributes();
				attributes.dimAmount = 0.2f;
				double screenHeight = ScreenUtil.getDisplayHeight(this);
				// Moves the tip dialog up by a quarter of the display height. Example: 1920 pixels
				// moves it 480 pixels.
				attributes.y = attributes.y - (int) (screenHeight * 0.25);
				dialog.getWindow().setAttributes(attributes);
				dialog.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.show();
			}
			if (regionTips != null) {
				regionTips.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 102: {
			reloadReader(true);
			break;
		}
		case 103: {
			Intent intent = new Intent(ActivityBukaReader.this,
					ActivityNetConnectTest.class);
			intent.putExtra("extra_mid", mangaId);
			intent.putExtra("extra_cid", chapterId);
			startActivity(intent);
			break;
		}
		// Share: takes a copy of the reader view's drawing cache, names a PNG in the temp
		// directory from the current timestamp, and builds share texts. The share URL, when
		// present, gains the manga and chapter ids.
		case 200: {
			if (shareDialog != null) {
				shareDialog.show();
			}

			if (readerView != null) {
				readerView.setDrawingCacheEnabled(true);
				readerView.buildDrawingCache();

				Bitmap cur = readerView.getDrawingCache();
				if (cur != null) {
					snapshot = Bitmap.createBitmap(cur);
				}

				readerView.setDrawingCacheEnabled(false);
			}

			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss");
			Date date = new Date();
			String filename = format.format(date).toString() + ".png";

			shareImagePath = PathConfig.getTempDir() + filename;
			String bubbleText = getString(2131690909, mangaTitle,
					chapterTitle, pageId + 1);

			shareTitle = getString(2131690911);
			if (!TextUtils.isEmpty(shareUrl)) {
				shareUrl2 = shareUrl + "&mid=" + mangaId + "&cid=" + chapterId;

				shareTitle = getString(2131690907,
						mangaTitle, chapterTitle, shareUrl2);
			}

			shareText = getString(2131690912,
					mangaTitle, chapterTitle);

			boolean result = false;
			if (snapshot != null) {
				// scale down and draw the caption bubble onto the snapshot
				int height = snapshot.getHeight();
				int width = snapshot.getWidth();
				// Scales so the longer side is at most 1024 pixels. Example: 2048x1536 uses factor
				// 0.5 and gives 1024x768.
				int size = Math.max(height, width);
				if (size > 1024) {
					float factor = 1024.0f / size;
					height = (int) (height * factor);
					width = (int) (width * factor);
				}

				Bitmap newSnapshot = Bitmap.createBitmap(width, height,
						Bitmap.Config.RGB_565);
				Canvas mArgbCanvas = new Canvas(newSnapshot);
				mArgbCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				Paint p = new Paint();
				p.setFilterBitmap(true);

				mArgbCanvas.drawBitmap(snapshot, new Rect(0, 0,
						snapshot.getWidth(), snapshot.getHeight()), new Rect(0,
						0, width, height), p);
				// An icon sits at (10, height - 48). The caption is drawn first in black, then in
				// white one pixel up and left, giving an outlined look. Text wraps at 240 pixels.
				mArgbCanvas
						.drawBitmap(BitmapFactory.decodeResource(getResources(),
								2131231786), 10, height - 48, p);

				TextPaint bubblePaint = new TextPaint();
				bubblePaint.setAntiAlias(true);
				bubblePaint.setTextSize(14);

				bubblePaint.setColor(Color.BLACK);
				StaticLayout bubbleLayout = new StaticLayout(bubbleText,
						bubblePaint, 240, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
						true);

				mArgbCanvas.translate(54, height - 45);
				bubbleLayout.draw(mArgbCanvas);

				bubblePaint.setColor(Color.WHITE);
				mArgbCanvas.translate(-1, -1);
				bubbleLayout.draw(mArgbCanvas);

				mArgbCanvas.save();
				mArgbCanvas.restore();

				result = false;
				// Success recycles both bitmaps and starts DecodeTask, which reads the file back.
				// Any failure leaves shareImageFailed set, and the share items then only show an
				// error toast.
				if (FileUtil.ensureParentDirs(shareImagePath)) {
					try {
						FileOutputStream fs = new FileOutputStream(
								shareImagePath);
						newSnapshot
								.compress(Bitmap.CompressFormat.PNG, 80, fs);
						fs.flush();
						fs.close();
						result = true;
					} catch (IOException e) {

					}
				}

				if (result) {
					snapshot.recycle();
					newSnapshot.recycle();
				}
			}

			shareImageFailed = !result;
			if (result) {
				imageTask = new DecodeTask();
				imageTask.execute();
			}

			break;
		}
		case 201: {
			if (moreMenu != null) {
				moreMenu.showMenu();
			}
			break;
		}
		case 202: {
			if (brightnessDialog != null && !brightnessDialog.isShowing()) {
				brightnessDialog.show();
			}
			break;
		}
		case 203: {
			// Flips orientation and stores the default read mode string. The 90/91 marker is saved
			// as the mode and the position is written before reloadReader resolves the marker into
			// a real mode.
			portrait = !portrait;
			if (portrait) {
				readMode = 90;
				AppPrefs.getInstance()
						.setDefReadMode(this, "2");
			} else {
				readMode = 91;
				AppPrefs.getInstance()
						.setDefReadMode(this, "3");
			}

			// update read mode
			int mode = readMode;
			if (readRecorder != null) {
				readRecorder.updateMode(mode);
			}
			if (readRecorder != null) {
				readRecorder.saveNow();
			}

			updateOrientationListener();
			reloadReader(true);
			break;
		}
		case 204: {
			Intent intent = new Intent(ActivityBukaReader.this,
					ActivitySettingRead.class);
			// Result code 2 leads to the settings branch of onActivityResult.
			intent.putExtra("readmode", readMode);
			intent.putExtra("recomreadmode", recomReadMode);
			startActivityForResult(intent, 2);
			break;
		}
		case 300: {
			if (readerView != null) {
				readerView.saveCurrentImage(mangaTitle, chapterTitle, pageId);
			}
			break;
		}
		case 310:
		case 311:
		case 312:
		case 313:
		case 314: {
			// Ids 310, 311, 313 and 314 map to share targets 12, 11, 13 and 14; 312 calls no
			// shareTo. A share_manga stats event records the way unless the share image failed.
			switch (menuId) {
			case 310:
				shareTo(12);
				break;
			case 311:
				shareTo(11);
				break;
			case 313:
				shareTo(13);
				break;
			case 314:
				shareTo(14);
				break;
			default:
				break;
			}

			if (shareImageFailed) {
				Toast.makeText(this, getString(2131690908),
						Toast.LENGTH_SHORT).show();
			} else {
				int mid = mangaId;
				int cid = chapterId;
				int pid = pageId;
				ArrayList<NamedValue> values = new ArrayList<NamedValue>();
				values.add(new KeyValuePair("mid", Integer.toString(mid)));
				values.add(new KeyValuePair("cid", Integer.toString(cid)));
				values.add(new KeyValuePair("pid", Integer.toString(pid)));
				values.add(new KeyValuePair("way", Integer.toString(menuId)));
				StatsReporter.getInstance().addEvent("share_manga", values, 0);
			}
			break;
		}
		case 400: {
			boolean result = false;
			// Mode 1 bookmarks by clip; other modes bookmark by page with clip -1. An existing
			// bookmark also counts as success for the toast.
			if (readMode == 1) {
				if (bookmarkStore.getBookmark(mangaId, chapterId, clipId) == null) {
					result = bookmarkStore.addBookmark(mangaId, chapterId,
							pageId, clipId, mangaTitle, chapterTitle);
				} else {
					result = true;
				}
			} else {
				if (bookmarkStore.getLatestBookmark(mangaId, chapterId, pageId) == null) {
					result = bookmarkStore.addBookmark(mangaId, chapterId,
							pageId, -1, mangaTitle, chapterTitle);
				} else {

					result = true;

				}
			}

			if (result) {
				Toast.makeText(this, 2131689551,
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case 401: {
			Intent intent = new Intent(ActivityBukaReader.this,
					ActivityBookmark.class);
			intent.putExtra("mid", mangaId);
			intent.putExtra("title", mangaTitle);
			intent.putExtra("fromreader", true);
			startActivityForResult(intent, 1);
			break;
		}
		case 500: {
			SingleChoiceDialog choiceDialog = new SingleChoiceDialog(this);
			choiceDialog.show();
			choiceDialog.setChoiceCallback(new QualityDialogListener());
			String title = getString(2131690566);
			((TextView) choiceDialog.findViewById(2131297974))
					.setText(title);

			NameValue2 highQualityValue = new NameValue2(getString(2131690918), getString(2131690919));
			NameValue2 lowQualityValue = new NameValue2(getString(2131690719), getString(2131690720));
			ArrayList<NameValue2> values = new ArrayList<NameValue2>();
			values.add(highQualityValue);
			values.add(lowQualityValue);

			choiceDialog.setItems(values);
			// Quality 1 checks the first item, and any other value checks the second, matching
			// QualityDialogListener.
			choiceDialog.setCheckedIndex(readQuality == 1 ? 0 : 1);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Needs at least one encoded byte array. If DecodeTask has not produced one yet, the target is
	 * kept in pendingShareWay and replayed when decoding finishes.
	 */
	private void shareTo(int target) {
		if (shareImageData != null || shareThumbData != null) {
			switch (target) {
			case 11:
				ImageLoader.shareToQq(this, "", shareTitle, "",
						shareImagePath, 5);
				break;
			case 12:
				ImageLoader.shareToWeibo(this, null, shareTitle, null,
						shareImageData);
				break;
			case 13:
				ImageLoader.shareToWeixin(this, "", shareText,
						shareUrl2, shareImagePath, "", null,
						shareThumbData, 14, false);
				break;
			case 14:
				ImageLoader.shareToWeixin(this, "", shareText,
						shareUrl2, shareImagePath, "", null,
						shareThumbData, 14, true);
				break;
			default:
				break;
			}
		} else {
			pendingShareWay = target;
		}
	}

	private class DecodeTask extends ThreadPoolTask {

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread. It decodes the saved PNG and encodes the full image plus a
			// 150x150 thumbnail for share targets that take bytes.
			snapshot = BitmapFactory.decodeFile(shareImagePath);
			if (snapshot != null) {
				shareImageData = ImageLoader.compressBitmap(
						snapshot, false, false, false);
				Bitmap scaledSnapshot = Bitmap.createScaledBitmap(snapshot,
						150, 150, true);
				shareThumbData = ImageLoader.compressBitmap(
						scaledSnapshot, false,
						true, false);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (pendingShareWay != 0) {
				shareTo(pendingShareWay);
				pendingShareWay = 0;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Bookmark result 100 jumps to the chosen position only when both the manga and chapter
		// ids are nonzero.
		if (requestCode == 1) {
			if (resultCode == 100 && data != null) {
				int mid = data.getIntExtra("mid", 0);
				int cid = data.getIntExtra("cid", 0);
				if (mid == 0 || cid == 0) {
					return;
				}

				pageId = data.getIntExtra("pid", 0);
				clipId = data.getIntExtra("clipId", 0);
				chapterId = cid;
				chapterTitle = getChapterTitle(cid);

				reloadReader(true);
			}
		} else if (requestCode == 2) {
			// After settings, preferences are reapplied whatever the result. Result 100 carries a
			// new read mode, which is stored before a forced reload.
			updateClipInfo();
			updateVolumeKey();

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean dZoom = settings.getBoolean("dtToEnlarge", true);
			if (readerView != null) {
				readerView.setDoubleTapToEnlarge(dZoom);
			}
			updateOrientationListener();
			if (resultCode == 100) {
				if (data != null) {
					readMode = data.getIntExtra("newreadmode", 0);

					// update read mode
					int mode = readMode;
					if (readRecorder != null) {
						readRecorder.updateMode(mode);
					}
				}

				reloadReader(true);
			}
		}
	}

	private void updateOrientationListener() {
		// The orientation sensor is used only in landscape with the reverse-landscape preference.
		// Otherwise the listener is stopped and normal landscape is restored.
		boolean needSensor = !portrait ? AppPrefs.getInstance().isReverseLandscape(this) : false;
		if (needSensor) {
			if (orientationListener == null) {
				// 3: normal
				orientationListener = new OrientationListener(this, 3); 
			}
			orientationListener.enable();
		} else {
			if (orientationListener != null) {
				orientationListener.disable();
			}
			orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			if (!portrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	public class OrientationListener extends OrientationEventListener {
		public OrientationListener(Context context, int rate) {
			super(context, rate);

		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}

			// Angles from 31 to 149 degrees request reverse landscape, and 241 to 329 request
			// landscape. Other angles keep the current state, and a request is made only on
			// change.
			if (orientation > 30 && orientation < 150) {
				if (orientationState != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					orientationState = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					setRequestedOrientation(orientationState);
				}
			} else if (orientation < 330 && orientation > 240) {
				if (orientationState != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					setRequestedOrientation(orientationState);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A back press first closes an overlay. During a payment, it shows a reused warning dialog
		// instead of leaving.
		if (isOverlayShowing()) {
			return;
		}

		if ((headerChapterList != null && headerChapterList.isPaying())
				|| (footerChapterList != null && footerChapterList
						.isPaying())) {
			if (exitDialog == null) {
				exitDialog = new AlertDialog.Builder(this, 2131755016)
						.setMessage(2131690653)
						.setCancelable(true)
						.setPositiveButton(2131689722,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				exitDialog.show();
			}
		} else {
			if (freeRecom
					&& paidChapterShown
					&& payCount == 0) {
				Dialog dialog = new MangaInfoDialog(this, mangaId);
				dialog.show();
				dialog.setOnDismissListener(new ReaderDismissListener2(this));
			} else {
				// The prompt appears when the manga is not a favorite and either 10 distinct pages
				// were shown or readCost reached 180000 ms. readCost holds only time added at
				// earlier pauses.
				boolean askFavorite = !favorite
						&& (viewedPages.size() >= 10 || readCost >= 180000L);
				if (askFavorite) {
					// ask user whether to add the manga to favorites
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
					dlgBuilder.setTitle(2131689496);
					dlgBuilder.setMessage(2131689561);
					dlgBuilder.setPositiveButton(
							2131689560,
							(dialog, which) -> {
								addFavorite();
								finish();
							});
					dlgBuilder.setNegativeButton(
							2131689720,
							new ReaderCloseListener(this));
					dlgBuilder.show();
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The title feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SettingsHolder.enableNotchDisplay(this);
		super.onCreate(savedInstanceState);
		this.setFitEnabled(true);
		this.setTrackEnabled(false);
		setContentView(2131492908);

		NightModeManager.getInstance().applyToActivity(this);

		boolean loadSuccess = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// load favorite item
			mangaId = bundle.getInt("mid", 0);
			// The reader needs a history record for the manga. Without one, or when the recorder
			// cannot open its store, loadSuccess stays false and the activity finishes.
			if (mangaId != 0) {
				MangaLocalList host = new MangaLocalList();

				if (host.open(this)) {
					MangaHistoryDao.HistoryRecord record = host
							.findByMid(mangaId);
					if (record != null) {
						int cid = record.chapterId;
						chapterId = cid;
						int position = record.clipId;
						// The record stores the position packed. Example: 0x00030005 gives page 3
						// and clip 5.
						clipId = position & 0x0000ffff;
						pageId = (position >> 16) & 0x0000ffff;
						mangaTitle = record.mangaName;
						chapterTitle = getChapterTitle(cid);
						lastUpCid = record.lastUpdateChapterId;
						bundle.getInt("Orientation", -1);

						readMode = RecordManager.resolveImageMode(
								record.type, this);
						// The record type holds the recommended mode in its upper 16 bits;
						// RecordManager resolves the current mode from the whole value.
						recomReadMode = (record.type >> 16) & 0x0000ffff;

						favorite = BukaUtils.isInLibrary(host,
								mangaId);

						// load net condition from bundle
						netCond = bundle.getInt("netcond", -1);
						// -1 means the bundle gave no condition, so the mobile online mode
						// preference is used.
						if (netCond == -1) {
							netCond = AppPrefs.getInstance().getMobNetworkOnLineMode(this);
						}

						// create toast
						toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
						readRecorder = new ReadRecorder();
						loadSuccess = readRecorder.open();
						if (loadSuccess) {

							loadQuality();
							shareUrl = bundle.getString("share_url");
							shareDetailUrl = bundle
									.getString("share_detail_url");
							// Loads the chapter order in the background on a thread pool and hands
							// it to the listener.
							new ChapterOrderLoader(mangaId, new ReaderChapterOrderListener(this)).executeOnThreadPool(new Void[0]);
                        }
					}
				}
			}
		}

		if (!loadSuccess) {
			finish();
			return;
		}

		mangaLogoUrl = bundle.getString("manga_logo_url");
		mangaLogoDir = bundle.getString("manga_logo_dir");
		lastUpChapterId = bundle.getInt("manga_lastup_cid");
		lastUpTime = bundle.getString("manga_lastup_timeex");
		recomModeSet = bundle.getInt("manga_recomodeset");
		favoriteRefer = bundle.getInt("favorite_refer");
		favoriteReferParam = bundle.getString("favorite_referparam");
		freeRecom = bundle.getInt("free_recom") == 1;
		commentClosed = bundle.getBoolean("comment_closed");
		if (bundle.containsKey("comment_tips")) {
			commentTips = bundle.getString("comment_tips");
		}

		// check with DownloadInfo to make sure it has been downloaded
		DownloadInfoDb.getInstance().isReady();
		// downloaded is reported in the read event and is true only when download info exists for
		// this chapter.
		if (DownloadInfoDb.getInstance().getInfo(mangaId, chapterId) != null) {
			downloaded = true;
		}
		synchronized (DownloadInfoDb.getInstance()) {
		}

		refer = bundle.getInt("ref", 0);
		referParam = bundle.getString("ref_param");

		recomAfterReading = bundle.getBoolean("recomAfterReading", true);

		startUnlockableCid = bundle.getInt("start_unlockable_cid", 0);
		endUnlockableCid = bundle.getInt("end_unlockable_cid", 0);
		waitDays = bundle.getInt("wait_days", 0);

		// Registered for paid-chapter events handled by onEventLoadIndexResult; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		recomCtrlType = bundle.getInt("recomctrltype", 0);
		recomCtrlParam = bundle.getString("recomctrlparam");

		loadingView = (ViewBukaReaderLoading) findViewById(2131298146);
		loadingView.setMid(mangaId);
		loadingView.setInfo(
				bundle.getString("recomwords"),
				bundle.getString("recomenter"),
				recomCtrlType, recomCtrlParam);
		loadingView.setDelay(bundle.getInt("recomdelay", 0));
		loadingView.setCommandListener(this);


		menuContainer = (ViewGroup) findViewById(2131297482);

		// reader menu views
		int menuIndex = ViewBukaReaderMenu.MENU_INDEX;
		// The menu is inserted at child index 3 of the menu container.
		if (VersionType.isFormalVersion()) {
			readerMenu = new HDViewBukaReaderMenu(this);
		} else {
			readerMenu = new ViewBukaReaderMenu(this);
		}
		readerMenu.setICommandListener(this);
		menuContainer.addView(readerMenu, 3);

		readInfo = (ViewReadInfo) findViewById(2131297414);
		readInfo.setMenuBtnClickListener(new ReaderClickListener(this));

		if(recomAfterReading) {
			recomAfterRead = new ViewRecomAfterRead(this);
			recomAfterRead.setupViews(mangaId, mangaTitle, commentClosed, commentTips);
			recomAfterRead.setIRecomAfterReadingListener(this);
		}

		brightnessDialog = ViewBrightnessControl.createDialog(this);

		// probe intent used to check which share targets are installed
		Intent testIntent = new Intent(Intent.ACTION_SEND);
		testIntent.setType("image/png");
		testIntent.putExtra(
				Intent.EXTRA_STREAM,
				Uri.fromFile(new File(PathConfig.getAppExternalDir()
						+ "/test.png")));
		testIntent.putExtra(Intent.EXTRA_TEXT, "text");

		shareDialog = new GridDialog(this);
		shareDialog.setListener(this);

		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
		items.add(new MenuItem2(300, 2131690741, 2131231423));
		// Share items other than saving the page need a share URL. Three of them are added only
		// when findMatchingActivity finds the named activity for the probe intent.
		if (!TextUtils.isEmpty(shareUrl)) {

			items.add(new MenuItem2(310, 2131690745, 2131231427));
			String mmInfo = BukaUtils.findMatchingActivity(this,
					testIntent, "com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareImgUI");
			if (!TextUtils.isEmpty(mmInfo)) {
				items.add(new MenuItem2(313, 2131690746, 2131231428));
			}
			String mmInfo2 = BukaUtils
					.findMatchingActivity(this, testIntent, "com.tencent.mm",
							"com.tencent.mm.ui.tools.ShareToTimeLineUI");
			if (!TextUtils.isEmpty(mmInfo2)) {
				items.add(new MenuItem2(314, 2131690747, 2131231429));
			}
			items.add(new MenuItem2(311, 2131690744, 2131231426));
			String fbInfo = BukaUtils.findMatchingActivity(this,
					testIntent, "com.facebook.katana",
					"com.facebook.composer.shareintent.ImplicitShareIntentHandler");
			if (!TextUtils.isEmpty(fbInfo)) {
				items.add(new MenuItem2(312, 2131690743, 2131231425));
			}
		}
		shareDialog.addItems(items);
		shareDialog.setOnDismissListener(new ReaderDismissListener(this));

		moreMenu = new ItemListDialog(this);
		moreMenu.setHost(this);
		moreMenu.addItem(400, 2131690728, 2131231416);
		moreMenu.addItem(401, 2131690731, 2131231420);

		bookmarkStore = new BookmarkManager();
		bookmarkStore.open(this);

		readerView = (ViewBukaReader) findViewById(2131298144);
		readerView.setHost(this);
		regionTips = (ViewRegionTips2) findViewById(2131298150);

		PowerManager pm = (PowerManager) getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		// A screen-bright wake lock that renewWakeLock acquires on page activity, WakeLockReleaser
		// drops after idle time, and onPause releases.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"BUKAVIEW");

		// Start time for measuring waitTime until the first page is shown.
		loadStart = SystemClock.elapsedRealtime();

		NativeAdManager.getInstance().clear();
		reloadReader(false);
	}

	@Override
	protected void onDestroy() {

		// Favorites of a logged-in user get a final history record with the packed position.
		if (favorite && UserManager.getInstance().isLoginValid()) {
			HistorySyncManager.getInstance().addRecord(
					UserManager.getInstance().getUser().getUserId(), mangaId,
					chapterId, pageId << 16 | clipId,
					1);
		}

		if (autoReleaseHandler != null && autoReleaseTask != null) {
			autoReleaseHandler.removeCallbacks(autoReleaseTask);
		}

		// The read report runs before the references below are cleared, because it uses chapterIds
		// and the timing fields.
		reportReadStat();
		releaseWakeLock();

		// clear temp file dir
		String tempDirPath = PathConfig.getTempDir();
		File tempDir = new File(tempDirPath);
		if (tempDir.exists() && tempDir.isDirectory()) {
			File[] files = tempDir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					try {
						files[i].delete();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		EventBus.getDefault().unregister(this);
		if (readerView != null) {
			readerView.setOnTouchListener(null);
			readerView.reset();
		}

		if (imageLoader != null) {
			imageLoader.setListener(null);
			imageLoader.reset();
			imageLoader = null;
		}
		if (bookmarkStore != null) {
			bookmarkStore.close();
		}
		releaseWakeLock();
		chapterIds.clear();

		if (this.readRecorder != null) {
			readRecorder.release();
		}

		this.loadingView = null;
		this.readerView = null;
		this.readerMenu = null;
		this.regionTips = null;
		this.readInfo = null;
		this.recomAfterRead = null;
		this.brightnessDialog = null;
		this.bookmarkStore = null;
		this.imageLoaderCallback = null;
		this.toast = null;
		wakeLock = null;
		// Pending wake-lock checks are removed before the handler reference is cleared.
		if (handler != null && wakeLockReleaser != null) {
			handler.removeCallbacks(wakeLockReleaser);
		}
		handler = null;
		wakeLockReleaser = null;
		this.chapterIds = null;
		autoReleaseHandler = null;
		autoReleaseTask = null;
		readRecorder = null;
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}

		if (headerChapterList != null) {
			headerChapterList.resetState();
		}
		if (footerChapterList != null) {
			footerChapterList.resetState();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Because && binds tighter than ||, the page keys always turn pages, while the volume keys
		// do so only when volume paging is on. The key is consumed even when it only dismisses an
		// overlay.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (volumeKeyPaging && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
				if (!isOverlayShowing()) {
					prevPage();
				}
				return true;
			} else if (volumeKeyPaging && keyCode == KeyEvent.KEYCODE_VOLUME_UP
					|| keyCode == KeyEvent.KEYCODE_PAGE_UP) {
				if (!isOverlayShowing()) {
					nextPage();
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the menu only after loading has finished.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (loadingView != null && !loadingView.isLoading()) {
				if (readerMenu != null) {
					if (readerMenu.isMenuVisible()) {
						readerMenu.hideMenu();
					} else {
						readerMenu.showMenu();
					}

					return true;
				}
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {

		if (readInfo != null) {
			readInfo.setClockRunning(false);
		}

		if (orientationListener != null) {
			orientationListener.disable();
		}

		releaseWakeLock();
		// Adds the foreground period to readCost and stops the timer.
		if (resumeTime > 0) {
			long resumeCost = SystemClock.elapsedRealtime() - resumeTime;
			this.readCost += resumeCost;
			resumeTime = 0;
		}

		if (autoReleaseHandler == null) {
			autoReleaseHandler = new Handler();
			autoReleaseTask = new BukaReaderRunnable(this);
		}

		// BukaReaderRunnable runs 5 minutes after leaving the foreground unless onResume or
		// onDestroy cancels it.
		autoReleaseHandler.postDelayed(autoReleaseTask, 300000L);

		int flag = StatsReporter.DEFAULT;
		super.onPause();

		// The record is flushed on a background thread, which is why ReadRecorder's save methods
		// are synchronized.
		new Thread(new Runnable() {
			@Override
			public void run() {
				syncRecord(ActivityBukaReader.this);
			}
		}).start();
	}

	/**
	 * Flushes the position and syncs the favorite item only for favorites.
	 */
	static void syncRecord(ActivityBukaReader activity) {
		if (activity.favorite) {
			if (activity.readRecorder != null) {
				activity.readRecorder.flush();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Preferences may have changed while away, so orientation, clock, volume keys and
		// double-tap zoom are reapplied.
		updateOrientationListener();
		updateClipInfo();
		updateVolumeKey();

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean dZoom = settings.getBoolean("dtToEnlarge", true);
		if (readerView != null) {
			readerView.setDoubleTapToEnlarge(dZoom);
		}

		if (autoReleaseHandler != null && autoReleaseTask != null) {
			autoReleaseHandler.removeCallbacks(autoReleaseTask);
		}

		resumeTime = SystemClock.elapsedRealtime();
		// Seeds the current chapter so a session without page changes still reports it.
		if (chapterIds.size() == 0) {
			chapterIds.add(String.valueOf(chapterId));
		}

		releaseCache();
	}

	static void renewWakeLock(ActivityBukaReader host) {
		// Acquires only when the lock is not held, and only then stamps lastActiveTime and
		// schedules the 5-minute release check.
		if (host.wakeLock != null && !host.wakeLock.isHeld()) {
			host.wakeLock.acquire();
			if (host.wakeLockReleaser != null && host.handler != null) {
				host.wakeLockReleaser.lastActiveTime = SystemClock
						.elapsedRealtime();
				host.handler.postDelayed(host.wakeLockReleaser,
						300000L);
			}
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			if (handler != null) {
				// Pending release checks are cancelled only when a held lock was actually
				// released.
				handler.removeCallbacks(wakeLockReleaser);
			}
		}
	}

	private void loadQuality() {
		readQuality = AppPrefs.getInstance().getDefaultQuality(this);
		if (autoQuality) {
			int netCond = AccountManager2.getInstance().getNetCond();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// An automatic downgrade applies only while the user has not picked a quality in this
			// session: a stored 1 becomes 0 when the network condition is below 5 and the auto
			// setting is on.
			if (readQuality == 1
					&& netCond < 5
					&& settings.getBoolean("autoPicQuality", false)) {
				readQuality = 0;
			}
		}

		// imageQuality is the sample flag chosen for the final quality, and reportPage sends it
		// with each page request.
		imageQuality = BukaUtils.chooseSampleFlag(this, readQuality, 15);
	}

	static boolean setReadQuality(ActivityBukaReader host,
			int quality, boolean isAuto) {
		// Returns true only when the quality actually changed, and then also recomputes
		// imageQuality. A manual choice (isAuto false) turns off auto quality even without a
		// change.
		boolean changed = false;
		if (!isAuto) {
			host.autoQuality = false;
		}

		if (host.readQuality != quality) {
			host.readQuality = quality;
			host.imageQuality = BukaUtils.chooseSampleFlag(host,
					quality, 15);
			changed = true;
		}

		return changed;
	}

	/**
	 * Re-derives the title, for example once chapter links are known, and refreshes the displays
	 * when a page count is known.
	 */
	void updateChapterTitle() {
		chapterTitle = getChapterTitle(chapterId);
		if (pageCount > 0)
			onPageChanged(pageId, clipId, pageCount, chapterId);
	}

	/**
	 * A non-empty title from the chapter links wins. Otherwise type 1 and type 2 chapters and all
	 * other types each use their own format string with the low 16 bits as number. Example:
	 * 0x00010007 uses the type 1 format with 7.
	 */
	private String getChapterTitle(int cid) {
		if (chapters != null) {
			for (MangaInfo2.ChapterLink link : chapters) {
				if (!link.title.equals("") && cid == link.chapterId) {
					return link.title;
				}
			}
		}

		int chapterType = (cid >> 16) & 0x0000ffff;
		int chapterNo = cid & 0x0000ffff;
		if (chapterType == 1) {
			return String.format(getString(2131689983), chapterNo);
		} else if (chapterType == 2) {
			return String.format(getString(2131689984),
					chapterNo);
		} else {
			return String.format(getString(2131689938),
					chapterNo);
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Besides orientation, this switches the menu layout, the label of menu 203, the
		// recommendation view and the region button, so readerMenu must already exist.
		super.setRequestedOrientation(requestedOrientation);

		if (this.portrait) {
			readerMenu.setOrientation(2);

			readerMenu.setMenuButtonText(203, 2131690739);
			if (recomAfterReading) {
				recomAfterRead.setScreenOrientation(1);
			}
		} else {
			readerMenu.setOrientation(1);
			readerMenu.setMenuButtonText(203, 2131690740);
			if (recomAfterReading) {
				recomAfterRead.setScreenOrientation(2);
			}
		}

		updateRegionButton();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// One manufacturer string gets a fixed system UI visibility. Other devices hide system
		// bars only while the menu is hidden: with immersive sticky flags when supported and
		// enabled, otherwise with the fullscreen window flag.
		if (Build.MANUFACTURER.equals("Boyue")) {
			getWindow().getDecorView().setSystemUiVisibility(8);
		} else {
			if (!readerMenu.isMenuVisible()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus == true
						&& AppPrefs.getInstance().isImmersiveMode(this)) {
					getWindow().getDecorView().setSystemUiVisibility(
							0 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

				} else {
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		}
	}

	@Override
	public void onNetCondChanged(int id, int netProvider, int netCond) {
		// A network change clears a pending tip and stores the new required condition. Modes 2, 4
		// and 5 refresh their pages; other modes re-request the current page.
		loadPending = false;
		this.netCond = netCond;

		if (readerView != null) {
			if (readMode != 2 && readMode != 4 && readMode != 5) {
				reportPage(pageDirection, chapterId, pageId, clipId);
			} else {
				readerView.refreshPages();
			}

		}
	}

	//发布订阅接收事件
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLoadIndexResult(BuyParams event) {
		// An event matches when its chapterId equals this manga id and its mangaId is 2; its price
		// carries the paid chapter id. A chapter before the current one gets a header, a later one
		// a footer, and an equal one neither.
		if (event != null) {

			if (mangaId == event.chapterId && event.mangaId == 2) {

				int compared = BukaUtils.compareFuncCode(chapterId,
						event.price);
				ChapterOrder chapterOrder = new ChapterOrder(event.extras);
				chapterOrder.mid = mangaId;
				chapterOrder.cid = event.price;
				chapterOrder.chapterName = getChapterTitle(chapterOrder.cid);
				chapterOrder.mangaName = mangaTitle;
				chapterOrder.showAutoPay = true;
				chapterOrder.waitDays = waitDays;
				// Marks the order unlockable when the chapter lies inside the inclusive unlockable
				// range.
				if (chapterOrder.cid >= startUnlockableCid
						&& chapterOrder.cid <= endUnlockableCid) {
					chapterOrder.unlockable = true;
				}

				if (compared > 0 && !headerShown) {
					headerShown = true;
					paidChapterShown = true;
					if (headerChapterList == null) {
						headerChapterList = new ChapterPayLayout(
								this, false, false);
						headerChapterList
								.setPayForChapterListener(new PayChapterListener());
					}
					headerChapterList.bindChapter(chapterOrder, true);
					readerView.getCurrentReaderView().setHeaderView(
							headerChapterList);
				} else if (compared < 0 && !footerShown) {
					footerShown = true;
					// A pay footer replaces the recommendation footer, so the recommendation can
					// show again later.
					recomFooterShown = false;
					paidChapterShown = true;
					if (footerChapterList == null) {
						footerChapterList = new ChapterPayLayout(
								this, false, true);
						footerChapterList
								.setPayForChapterListener(new PayChapterListener());
					}
					footerChapterList.bindChapter(chapterOrder, true);
					readerView.getCurrentReaderView().setFooterView(
							footerChapterList);
				}
			}
		}
	}

}
