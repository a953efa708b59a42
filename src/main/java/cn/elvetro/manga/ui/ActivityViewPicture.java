/*
 * Shows manga pages in one of two views: a scrolling picture view for portrait page mode and for
 * landscape, and a slide view for portrait slide mode. onCreate picks the mode from stored
 * settings, restores the saved chapter and position from the local record, and issues the first
 * load through PageLoader. Later loads come from turnNext, turnPrevious, jumpToPage, loadPage and
 * the static helpers. Each tags its request with a fresh requestSeq and sends results to
 * pageListener and handler. Shared fields hold the reading position and the direction of the last
 * request, which continueReading replays. Lifecycle methods pause the loader, track paused time,
 * manage a screen wake lock, and on destroy report a reading summary and release views, storage
 * and the bound service.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.elvetro.manga.R;
import cn.elvetro.manga.reader.ChapterPageItem;
import cn.elvetro.manga.logic.MangaItem;
import cn.elvetro.manga.reader.PageLoader;
import cn.elvetro.manga.reader.SlidePageSource;
import cn.elvetro.manga.reader.VolumeInfo;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.ActionRouter;
import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.DownloadHelper;
import cn.elvetro.manga.logic.LocalChapterIndex;
import cn.elvetro.manga.logic.LocalDatabase;
import cn.elvetro.manga.logic.MangaRecord;
import cn.elvetro.manga.logic.ReadingStats;
import cn.elvetro.manga.logic.ReferSource;
import cn.elvetro.manga.logic.SubscriptionManager;
import cn.elvetro.manga.service.ServiceClient;
import cn.elvetro.manga.service.ServiceMain;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityViewPicture extends Activity implements View.OnTouchListener, PageEventListener {

	/**
	 * Popup control menu. scrollPage treats a null panel, or a panel it had to close, as a reason
	 * not to turn the page.
	 */
	ControlPanel controlPanel;

	/**
	 * Text from the "tips" intent extra, read in onCreate.
	 */
	String tips = null;

	/**
	 * Flip setting for the current orientation, read in onCreate; it selects which rotate label
	 * the control panel shows.
	 */
	boolean displayModeOn = true;

	/**
	 * Receives loader and slide-source results; it is set to null in onDestroy.
	 */
	ReaderPageListener pageListener = new ReaderPageListener(this);

	PageLoader pageLoader = null;

	ViewPicture pictureView = null; // picture view for origin/landscape mode

	Rect visibleRect = null;

	/**
	 * Value of the "gesturesPage" preference (default true), read in onCreate and read again on
	 * every onResume.
	 */
	boolean gesturesEnabled = false;

	/**
	 * Read once in onCreate; when true, onKeyDown turns pages with the volume keys and the music
	 * stream becomes the volume control stream.
	 */
	private boolean volumeKeyEnabled = false;

	/**
	 * Manga being read; onCreate finishes the activity when the intent gives a value of zero or
	 * less.
	 */
	int mangaId = 0;

	/**
	 * Current chapter, packed as in refreshPageInfo: type in the upper 16 bits, number in the
	 * lower 16.
	 */
	int chapterId = 0;

	// page offset (origin/landscape)
	int initialPage = 0, currentPage = 0, lastPosition = 0;

	String chapterTitle = "";

	/**
	 * Incremented before every loader request, so each request carries a new number; after three
	 * requests it is 3 and the next call passes 4.
	 */
	int requestSeq = 0;

	/**
	 * Set to 1 or -1 by turnNext, turnPrevious and requestPageInScrollDirection, and reset to 0 by
	 * loadPage and jumpToPage; continueReading uses it to repeat the last request.
	 */
	int scrollState = 0; // -1 previous, 1 next, 0 idle

	/**
	 * Set to true whenever a request is issued and cleared through clearLoading; while true,
	 * scrollPage does not start a chapter turn in the picture view.
	 */
	boolean loading = false;

	boolean slideMode = false;

	String title = "";

	/**
	 * Taken from the system TIME_12_24 setting on each onResume; it keeps its old value when that
	 * setting is null.
	 */
	boolean use24Hour = true;
	
	/**
	 * Screen size captured once in onCreate; tapDirection returns 0 while either value is zero.
	 */
	int screenWidth = 0;
	int screenHeight = 0;

	PictureController pictureController = null;

	private GestureDetector gestureDetector = null;

	/**
	 * Opened in onCreate, closed and nulled in onDestroy; saveProgress writes into it.
	 */
	LocalDatabase bookmarkManager = new LocalDatabase();

	boolean resumed = false;

	ReadingStats statsManager = new ReadingStats();

	/**
	 * True while the reading guide has not been shown; the next slide state change shows it.
	 */
	boolean pendingRefresh = false;

	boolean landscape = false;
	
	/**
	 * Created in onCreate but acquired only by acquireWakeLock.
	 */
	PowerManager.WakeLock wakeLock = null;

	/**
	 * Chapter at which reading started, reported as "sc" in onDestroy.
	 */
	private int startChapter = 0;
	int endChapter = 0;
	/**
	 * Uptime in milliseconds when the saved record was restored; it is the base of the reported
	 * reading cost.
	 */
	private int startTime = 0;
	private int pauseTime = 0;
	/**
	 * Total paused time, added up in onResume and subtracted from the reported cost.
	 */
	private int pausedDuration = 0;
	int startPage = -1;
	int endPage = 0;
	/**
	 * 1 if the restored chapter was already downloaded, otherwise 0; reported as "dn".
	 */
	private int discounted = 0;
	/**
	 * Network type taken when the activity object is built, reported as "nt".
	 */
	private int networkType = AccountManager.getInstance().getNetworkType();
	/**
	 * Number of acquireWakeLock calls; the lock is only taken once this count passes 1.
	 */
	private int wakeCount = 0;

	boolean menuShown = false;

	SlidePageSource slideAdapter = null;

	SlideImageViewInBuka slideImageView = null;

	/**
	 * Slide state to wait for; when onSlideStateChanged sees it, the loading indicator is hidden,
	 * touch is enabled again and this resets to NO_PAGE.
	 */
	int pendingSlideState = SlideImageView.NO_PAGE;

	TouchHandler touchHelper = new TouchHandler(this);

	/**
	 * True while the zero-balance notice may still be shown; onPageSelected sets both notice flags
	 * back to true, so each page shows each notice at most once.
	 */
	private boolean zeroBalanceNoticed = true;

	private boolean lowBalanceNoticed = true;

	/**
	 * -1 means the required network type has not been read yet; checkBalance loads it on first use
	 * and access$2300 overwrites it.
	 */
	int requiredBalance = -1;

	boolean busy = false;

	/**
	 * Task that restores a saved slide position; it is cancelled before a new one starts and again
	 * in onDestroy.
	 */
	private SlidePositionTask loadTask = null;

	/**
	 * Set for view mode 4; sendRemoveBolder passes it to the slide source as the "remove_bolder"
	 * option.
	 */
	boolean alternateMode = false;

	boolean active = false;

	/**
	 * Position written by the last saveProgress, used to skip writing an unchanged record.
	 */
	private int lastChapter = 0, lastPage = 0;

	Handler handler = new PageHandler(this);

	SleepRunnable sleepRunnable = new SleepRunnable(this);

	ServiceClient serviceMain = null;
	
	private ReaderServiceConnection serviceConnection = null;

	/**
	 * Repeats a page request in the direction of scrollState; 0 counts as forward and becomes 1.
	 * Page mode sends initialPage, while slide or landscape mode sends currentPage. With no
	 * pageLoader nothing is requested and loading stays unchanged.
	 */
	static void requestPageInScrollDirection(ActivityViewPicture picture) {
		if (picture.scrollState >= 0) {
			if (picture.pageLoader != null) {
				picture.scrollState = 1;
				if (!picture.slideMode && !picture.landscape) {
					picture.pageLoader.requestNextPage(picture.mangaId, picture.chapterId,
							picture.initialPage, picture.pageListener, ++picture.requestSeq);
				} else {
					picture.pageLoader.requestNextSlidePage(picture.mangaId, picture.chapterId,
							picture.currentPage, picture.pageListener, ++picture.requestSeq);
				}
				picture.loading = true;
			}
		} else if (picture.scrollState < 0 && picture.pageLoader != null) {
			picture.scrollState = -1;
			if (!picture.slideMode && !picture.landscape) {
				picture.pageLoader.requestPreviousPage(picture.mangaId, picture.chapterId,
						picture.initialPage, picture.pageListener, ++picture.requestSeq);
			} else {
				picture.pageLoader.requestPreviousSlidePage(picture.mangaId, picture.chapterId,
						picture.currentPage, picture.pageListener, ++picture.requestSeq);
			}
			picture.loading = true;
		}
	}

	// switches between slide mode and picture mode and stores the chosen view mode
	static boolean toggleSlideMode(ActivityViewPicture picture) {
		picture.loading = true;
		PictureController.startLoading(picture.pictureController);
		ProgressPanel.close(picture.pictureController.progressPanel);
		picture.pictureController.progressPanel.reset();
		int readMangaId;
		int viewMode;
		// Leaving slide mode restores the picture view, preloads from currentPage and stores mode
		// 1. Entering it opens currentPage in the slide view and stores mode 4 or 2, matching the
		// cases that onCreate's switch reads back.
		if (picture.slideMode) {
			picture.slideMode = false;
			picture.releaseSlideView();
			picture.initPictureView();
			picture.preloadNext(picture.mangaId, picture.chapterId, picture.currentPage);
			readMangaId = picture.mangaId;
			viewMode = 1;
		} else {
			picture.slideMode = true;
			picture.releasePictureView();
			picture.initSlideView();
			picture.sendRemoveBolder(picture.currentPage);
			readMangaId = picture.mangaId;
			if (picture.alternateMode) {
				viewMode = 4;
			} else {
				viewMode = 2;
			}
		}
		ActionRouter.getInstance().saveViewMode(true, picture, readMangaId, viewMode);
		return picture.slideMode;
	}

	// maps a tap position to a page direction: -1 previous, 1 next, 0 none
	static int tapDirection(ActivityViewPicture picture, int x, int y) {
		int width = picture.screenWidth;
		int height = picture.screenHeight;
		int direction;
		if (width > 0 && height > 0) {
			if (picture.landscape) {
				if (x < width * 1 / 3) {
					return -1;
				}
				if (x > width * 2 / 3) {
					return 1;
				}
				if (y < height * 2 / 5) {
					return 1;
				}
				if (y > height * 3 / 5) {
					return 1;
				}
			} else {
				if (x < width * 3 / 10) {
					return -1;
				}
				if (x > width * 7 / 10) {
					return 1;
				}
				if (y < height * 3 / 10) {
					return -1;
				}
				if (y > height * 7 / 10) {
					return 1;
				}
			}
			direction = 0;
		} else {
			direction = 0;
		}
		return direction;
	}

	static void access$2100(ActivityViewPicture picture, int loadMangaId, int loadChapterId, int error) {
		// Error 0 does nothing and 6 shows a fixed message. Errors 1, 2 and 5 are judged against
		// the network state: no network gives a downloaded-chapter retry (code 0) or the
		// zero-balance notice; a network below the required type gives a retry (code 1), a fixed
		// message or a low-balance notice worded by type 2 or 3; otherwise 5 opens the info panel
		// and the rest show a generic message, with retry code 2 when the chapter is downloaded.
		// Any other error shows the generic message.
		if (error != 0) {
			if (error == 6) {
				PictureController.access$100(picture.pictureController,
						picture.getResources().getString(2131296433));
			} else if (error != 1 && error != 2 && error != 5) {
				if (error != 3 && error != 4) {
					String message = picture.getResources().getString(2131296463);
					PictureController.access$800(picture.pictureController, message);
				} else {
					String message = picture.getResources().getString(2131296463);
					PictureController.access$800(picture.pictureController, message);
				}
			} else {
				int currentNetwork = AccountManager.getInstance().getNetworkType();
				boolean allowed = currentNetwork >= ActionRouter.getInstance().getRequiredNetworkType(picture);
				boolean downloaded = LocalChapterIndex.getInstance().isDownloaded(loadMangaId, loadChapterId);
				if (currentNetwork == 0) {
					if (downloaded && error == 2) {
						String message = picture.getResources().getString(2131296434);
						PictureController.access$200(picture.pictureController, message, 0);
					} else {
						String message = picture.getResources().getString(R.string.error_zero_balance);
						PictureController.access$100(picture.pictureController, message);
					}
				} else if (!allowed) {
					if (downloaded && error == 2) {
						String message = picture.getResources().getString(2131296435);
						PictureController.access$200(picture.pictureController, message, 1);
					} else if (error == 5) {
						String message = picture.getResources().getString(2131296439);
						PictureController.access$100(picture.pictureController, message);
					} else {
						String message = currentNetwork == 2 ? picture.getResources().getString(R.string.error_low_balance_free)
								: currentNetwork == 3 ? picture.getResources().getString(R.string.error_low_balance_vip)
										: picture.getResources().getString(R.string.error_low_balance);
						PictureController.access$500(picture.pictureController, message);
					}
				} else if (error == 5) {
					picture.pictureController.infoPanel.open(picture.mangaId);
				} else {
					String message = picture.getResources().getString(2131296463);
					if (downloaded) {
						PictureController.access$200(picture.pictureController, message, 2);
					} else {
						PictureController.access$800(picture.pictureController, message);
					}
				}
			}
		}
	}

	/**
	 * The sign of direction picks the plain, next or previous loader call; unlike turnNext, this
	 * leaves scrollState and loading unchanged.
	 */
	static void loadPageInDirection(ActivityViewPicture picture, int loadMangaId, int loadChapterId, int page, int direction) {
		if (picture.pageLoader != null) {
			if (direction == 0) {
				picture.pageLoader.loadPage(loadMangaId, loadChapterId, page,
						picture.pageListener, ++picture.requestSeq, picture.handler);
			} else if (direction > 0) {
				picture.pageLoader.loadNextPage(loadMangaId, loadChapterId, page,
						picture.pageListener, ++picture.requestSeq, picture.handler);
			} else {
				picture.pageLoader.loadPreviousPage(loadMangaId, loadChapterId, page,
						picture.pageListener, ++picture.requestSeq, picture.handler);
			}
		}
	}

	/**
	 * confirmed is unboxed, so it must not be null. With a network present, the current type is
	 * stored as the required type both persistently and in requiredBalance, so checkBalance stops
	 * warning. Reading then resumes by reloading the slide view or by replaying the last request.
	 */
	static void access$2300(ActivityViewPicture picture, Boolean confirmed) {
		if (confirmed) {
			int currentNetwork = AccountManager.getInstance().getNetworkType();
			if (currentNetwork > 0) {
				ActionRouter.getInstance().setRequiredNetworkType(picture, currentNetwork);
				picture.requiredBalance = currentNetwork;
				if (picture.slideMode && !picture.landscape) {
					picture.slideImageView.reload();
				} else {
					picture.continueReading();
				}
			}
		}
	}

	/**
	 * Slide-source twin of loadPageInDirection; it also leaves scrollState and loading unchanged.
	 */
	static void loadSlidePageInDirection(ActivityViewPicture picture, int loadMangaId, int loadChapterId, int page, int direction) {
		if (picture.pageLoader != null) {
			if (direction == 0) {
				picture.pageLoader.loadSlidePage(loadMangaId, loadChapterId, page,
						picture.pageListener, ++picture.requestSeq, picture.handler);
			} else if (direction > 0) {
				picture.pageLoader.loadNextSlidePage(loadMangaId, loadChapterId, page,
						picture.pageListener, ++picture.requestSeq, picture.handler);
			} else {
				picture.pageLoader.loadPreviousSlidePage(loadMangaId, loadChapterId, page,
						picture.pageListener, ++picture.requestSeq, picture.handler);
			}
		}
	}

	/**
	 * These setters return a fixed value so that callers can use them inside expressions.
	 */
	static boolean clearLoading(ActivityViewPicture picture) {
		picture.loading = false;
		return false;
	}

	static boolean clearPendingRefresh(ActivityViewPicture picture) {
		picture.pendingRefresh = false;
		return false;
	}

	static boolean markMenuShown(ActivityViewPicture picture) {
		picture.menuShown = true;
		return true;
	}

	/**
	 * Builds a new slide source on every call and wires it to the view and to pageListener;
	 * releaseSlideView undoes each link.
	 */
	final void initSlideView() {
		slideAdapter = new SlidePageSource();
		slideImageView = (SlideImageViewInBuka) findViewById(R.id.SlideImageView);
		slideImageView.setVisibility(View.VISIBLE);
		slideImageView.setClickable(true);

		slideImageView.setPageSource(slideAdapter);
		slideImageView.setOnTouchListener(this);
		slideImageView.setPageListener(this);
		slideAdapter.setListener(pageListener);
	}

	/**
	 * Returns true when the input was spent closing a popup. In the picture view the current page
	 * scrolls first, and the chapter turns only when it cannot scroll further and no load is
	 * running. Direction 0 toggles the panel only once the menu has been shown.
	 */
	final boolean scrollPage(int direction) {
		// we are having something popup, can not turn page
		if (controlPanel == null || ControlPanel.closeIfOpen(controlPanel))
			return true;

		if (direction > 0) {
			if (slideMode && !landscape) {
				if (slideImageView == null)
					return false;
				slideImageView.scrollToNextPage();
			} else {
				if (pictureView == null)
					return false;
				if (!pictureView.scrollPageDown() && !loading) {
					turnNext();
				}
			}
		} else if (direction < 0) {
			if (slideMode && !landscape) {
				if (slideImageView == null)
					return false;
				slideImageView.scrollToPreviousPage();
			} else {
				if (pictureView == null)
					return false;
				if (!pictureView.scrollToTop() && !loading) {
					turnPrevious();
				}
			}
		} else if (menuShown && controlPanel != null) {
			controlPanel.toggle();
		}

		return false;
	}

	/**
	 * Listeners are detached before recycle so the released view sends no more callbacks here;
	 * parts already released are skipped.
	 */
	final void releaseSlideView() {
		if (slideAdapter != null) {
			slideAdapter.setListener(null);
			slideAdapter.release();
			slideAdapter = null;
		}

		if (slideImageView != null) {
			slideImageView.setVisibility(View.GONE);
			slideImageView.setPageListener(null);
			slideImageView.setOnTouchListener(null);
			slideImageView.recycle();
			slideImageView = null;
		}
	}

	/**
	 * Opens page as a type-1 item in the slide source; slideAdapter must exist, so initSlideView
	 * has to run first.
	 */
	final void sendRemoveBolder(int page) {
		ChapterPageItem item = new ChapterPageItem();
		item.type = 1;
		item.mangaId = this.mangaId;
		item.chapterId = this.chapterId;
		item.page = page;
		slideAdapter.setOption("remove_bolder", alternateMode ? "true"
				: "false");
		slideAdapter.open(item);
	}

	/**
	 * Touches on the picture view reach onTouch and from there the gesture detector.
	 */
	final void initPictureView() {

		pictureView = (ViewPicture) findViewById(R.id.ViewPicture);
		pictureView.setVisibility(View.VISIBLE);
		pictureView.setOnTouchListener(this);
		pictureView.setLongClickable(true);
		pictureView.setClickable(true);
	}

	/**
	 * Copies the page under the slide view at offset into the position fields. The chapter title
	 * is rebuilt only when the chapter changes: 0x00010003 gives type 1, number 3 and the volume
	 * format; 0x00020005 gives the extra format with 5; other types give the unknown title.
	 */
	final void refreshPageInfo(int offset) {
		if (pictureController == null)
			return;

		if (slideImageView == null)
			return;

		MangaItem item = slideImageView.getPageItem(offset);

		ChapterPageItem page = null;
		if (item != null && item.type == 1) {
			page = (ChapterPageItem) item;
		}

		if (page != null) {
			currentPage = page.page;
			lastPosition = page.position;
			mangaId = page.mangaId;
			if (page.chapterId != chapterId) {
				chapterId = page.chapterId;

				// upper 16 bits: volume type, lower 16 bits: number
				int bookId = chapterId;
				int bookType = (bookId >> 16) & 0xffff;
				bookId = bookId & 0xffff;
				chapterTitle = bookType == 1 ? String.format(
						getString(R.string.reading_volume_of), bookId)
						: bookType == 2 ? String.format(
								getString(R.string.reading_extra_of), bookId)
								: getString(R.string.reading_volume_unknow);

			}

			PictureController.showPageInfo(pictureController);
		}
	}

	/**
	 * Pending loader requests are cancelled first so no result arrives for a view being removed.
	 */
	final void releasePictureView() {
		if (pageLoader != null) {
			pageLoader.cancel();
		}

		if (pictureView != null) {
			pictureView.setVisibility(View.GONE);
			pictureView.setOnTouchListener(null);
			pictureView = null;
		}
	}

	private void commitBookmarks() {
		DownloadHelper.saveRecords(bookmarkManager);
	}

	/**
	 * Repeats the last turn when scrollState is set. When idle, slide and landscape modes jump to
	 * currentPage, and a page load from initialPage follows.
	 */
	final void continueReading() {
		if (scrollState > 0) {
			turnNext();
		} else if (scrollState < 0) {
			turnPrevious();
		} else {
			if (slideMode || landscape) {
				jumpToPage(mangaId, chapterId, currentPage);
			}

			loadPage(mangaId, chapterId,
					initialPage);
		}
		PictureController.showPageInfo(pictureController);
	}

	/**
	 * Called on each page selection. The lock is taken only from the second call on and only when
	 * it is not held; sleepRunnable is then scheduled 300000 ms (5 minutes) later.
	 */
	final void acquireWakeLock() {
		wakeCount++;
		if (wakeLock != null && !wakeLock.isHeld() && wakeCount > 1) {
			wakeLock.acquire();
			sleepRunnable.lastActiveTime = (int) SystemClock.elapsedRealtime();
			handler.postDelayed(sleepRunnable, 5 * 60 * 1000L);
		}
	}

	/**
	 * Removing the sleep callback together with the release keeps a stale timer from running after
	 * a pause.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			handler.removeCallbacks(sleepRunnable);
		}
	}

	/**
	 * kind 0 uses the volume format, 1 the extra format, and any other kind the stored name.
	 */
	final String formatPageLabel(VolumeInfo pageInfo) {
		return (pageInfo.kind == 0 ? (String.format(getResources().getString(
				R.string.reading_volume_of), pageInfo.number))
				: pageInfo.kind == 1 ? (String.format(getResources().getString(
						R.string.reading_extra_of), pageInfo.number))
						: pageInfo.name);
	}

	/**
	 * Save reading progress
	 */
	@Override
	public final void saveProgress() {
		// Writes only when the position changed and a record exists. currentPage goes into the
		// upper 16 bits and the lower 16 are all ones: page 5 gives 0x0005FFFF. onCreate reads
		// that 0xffff as "restore by currentPage".
		if ((lastChapter != chapterId || lastPage != currentPage)
				&& bookmarkManager.getRecord(mangaId) != null) {
			int position = (currentPage << 16)
					| 0xffff;
			bookmarkManager.updateRecord(mangaId, chapterId,
					position, chapterTitle);
			lastChapter = chapterId;
			lastPage = currentPage;
		}
	}

	@Override
	public final void checkBalance(int pictureIndex) {
		if (pictureIndex > 0 && !busy) {
			int balanceId = AccountManager.getInstance().getNetworkType();
			if (balanceId == 0) {
				if (zeroBalanceNoticed) {
					zeroBalanceNoticed = false;
					if (pictureController != null) {
						PictureController.access$100(pictureController, getString(R.string.error_zero_balance));
					}
				}
			} else if (lowBalanceNoticed) {
				if (requiredBalance == -1) {
					requiredBalance = ActionRouter.getInstance().getRequiredNetworkType(
							this);
				}

				if (balanceId < requiredBalance) {
					lowBalanceNoticed = false;

					String message = balanceId == 2 ? getString(R.string.error_low_balance_free)
							: balanceId == 3 ? getString(R.string.error_low_balance_vip)
									: getString(R.string.error_low_balance);
					if (pictureController != null) {
						PictureController.access$500(pictureController, message);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Popups are closed before the back press reaches the activity. A launch marked with the
		// "Shortcut" extra then opens the main activity with NEW_TASK and CLEAR_TOP, asking for
		// recommendations when a network is present.
		if (!ControlPanel.closeIfOpen(controlPanel)
				&& !pictureController.infoPanel.handleBack()) {
			super.onBackPressed();
		}

		if (this.getIntent().getBooleanExtra("Shortcut", false)) {
			// this is a shortcut, start main activity
			Intent intent = new Intent(ActivityViewPicture.this,
					ActivityMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (AccountManager.getInstance().getNetworkType() != 0) {
				intent.putExtra("recommend", true);
			}

			startActivity(intent);
			// done & finish
			finish();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing or non-positive "mangaid" extra finishes the activity.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mangaId = extras.getInt("mangaid");
			if (mangaId <= 0) {
				this.finish();
			}
			tips = extras.getString("tips");
		} else {
			this.finish();
		}
		
		// get the default conf.
		int uiType = ActionRouter.getInstance().getViewMode(this, mangaId);

		if (uiType == 0) {
			String schemeType = ActionRouter.getInstance().getEntryType(this);
			if (schemeType.equals("2")) {
				uiType = 3;
			} else if (schemeType.equals("3")
					&& ActionRouter.getInstance().getSavedViewMode(this, mangaId) == 3) {
				uiType = 2;
			}
		}

		if (uiType == 0) {
			uiType = ActionRouter.getInstance().getSavedViewMode(this, mangaId);
		}
		
		if( uiType == 0 ) {
			landscape = ActionRouter.getInstance().isLandscapeMode(this);
			slideMode = ActionRouter.getInstance().isSlideMode(this);
		} else {
			// Case 3 sets slideMode, but every view check tests slideMode together with
			// !landscape, so landscape still uses the picture view.
			switch(uiType) {
			case 1:
				landscape = false;
				slideMode = false;
				break;
			case 2:
				landscape = false;
				slideMode = true;
				alternateMode = false;
				break;
			case 3:
				landscape = true;
				slideMode = true;
				break;
			case 4:
				landscape = false;
				slideMode = true;
				alternateMode = true;
				break;
			default :
				landscape = false;
				slideMode = true;
				break;
			}
		}

		if (landscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		AppState.getInstance().readerOpen = (true);
		// Remove the status bar
		Window window = this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main_viewpicture);

		Intent serviceIntent = new Intent(this, ServiceMain.class);
		serviceConnection = new ReaderServiceConnection(this);
		// The service binding is undone in onDestroy; serviceConnection is kept for that.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		bookmarkManager.open(this);
		statsManager.start(this);

		pictureController = new PictureController(this);
		pictureController.progressPanel.reset();
		gestureDetector = new GestureDetector(new ReaderGestureListener(
				this));

		// create options menu
		controlPanel = new ControlPanel(this);
		
		displayModeOn = !landscape ? ActionRouter.getInstance().isPortraitFlip(this)
				: ActionRouter.getInstance().isLandscapeFlip(this);
		
		ControlPanel.setRotateText(controlPanel, displayModeOn ? getString(R.string.view_rotate_flip)
				: getString(R.string.view_rotate_origin));

		LocalChapterIndex.getInstance().init(this);

		gesturesEnabled = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("gesturesPage", true);
		volumeKeyEnabled = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("VolumeKey", false);

		if (volumeKeyEnabled) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		pageLoader = new PageLoader(this);
		active = true;
	

		if (this.mangaId != 0) {
			MangaRecord data = bookmarkManager.getRecord(mangaId);
			if (data != null) {
				this.mangaId = data.mangaId;
				this.chapterId = data.chapterId;
				// The record packs the page as upper 16 bits currentPage and lower 16 bits
				// initialPage: 0x00050003 gives currentPage 5 and initialPage 3.
				this.initialPage = (data.position & 0xffff);
				this.currentPage = ((data.position >> 16) & 0xffff);

				this.title = data.title;
				this.chapterTitle = data.chapterTitle;

				this.startChapter = data.chapterId;
				this.startTime = (int) SystemClock.uptimeMillis();
				this.discounted = LocalChapterIndex.getInstance().isDownloaded(mangaId, data.chapterId) ? 1
						: 0;

				pictureController.infoPanel.setTitle(title);
			
				if( SubscriptionManager.getInstance().isSubscribed(mangaId) ) {
					pageLoader.markSubscribed();
				}
				
				pictureController.progressPanel.setPosition(mangaId, data.chapterId, data.position);
				// Book marked chapter
				if (!slideMode && !landscape) {
					initPictureView();
					if( this.initialPage == 0xffff) {
						preloadNext(mangaId, data.chapterId, this.currentPage);
					} else {
						loadPage(mangaId, data.chapterId, this.initialPage);
					}
				} else if (landscape) {
					initPictureView();
					if (this.initialPage == 0xffff) {
						jumpToPage(mangaId, data.chapterId, this.currentPage);
					} else {
						preloadPrevious(mangaId, data.chapterId, this.initialPage);
					}
				} else {
					initSlideView();
					PictureController.showLoading(pictureController, false);
					if (this.initialPage != 0xFFFF) {
						if( initialPage == 0 ) {
							sendRemoveBolder(this.currentPage);
						} else {
							// restore the saved position in the slide view asynchronously
							int mid = mangaId;
							int cid = data.chapterId;
							int pictureId = this.initialPage;
							
							if( loadTask != null ) {
								loadTask.cancel(true);
							}
							if (slideAdapter != null) {
								loadTask = new SlidePositionTask(this, mid, cid, pictureId);
								loadTask.execute();
							}
						}
					} else {
						sendRemoveBolder(this.currentPage);
					}
				}

			}
		}

		AnalyticsManager.getInstance().onActivityCreate(this);

		// The guide is shown later, on the first slide state change.
		pendingRefresh = !ActionRouter.getInstance().isGuideShown(this);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm
				.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE,
						"BUKAVIEW");
	}

	@Override
	public void onDestroy() {
		// active is cleared first, and the wake lock is released before it is dropped.
		active = false;
		releaseWakeLock();
		wakeLock = null;

		if (mangaId != 0) {
			// Get/Cacluate parameters
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("mgid", Integer.toString(mangaId)));
			pairs.add(new BasicNameValuePair("sc", Integer.toString(startChapter)));
			pairs.add(new BasicNameValuePair("ec", Integer.toString(this.endChapter)));
			pairs.add(new BasicNameValuePair("sp", Integer.toString(this.startPage)));
			pairs.add(new BasicNameValuePair("ep", Integer.toString(endPage)));
			// Reading time excludes pauses: start 1000, now 61000 and 10000 ms paused give a cost
			// of 50000.
			int cost = (int) (SystemClock.uptimeMillis() - startTime - pausedDuration);
			pairs.add(new BasicNameValuePair("cost", Integer.toString(cost)));
			pairs.add(new BasicNameValuePair("refer", Integer.toString(ReferSource
					.getRefer(mangaId))));
			pairs.add(new BasicNameValuePair("nt", Integer
					.toString(networkType)));
			pairs.add(new BasicNameValuePair("dn", Integer.toString(discounted)));
			AnalyticsManager.getInstance().report("mangaread.htm", pairs, 0);
		}

		AnalyticsManager.getInstance().flush();
		
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		
		loadTask = null;
		
		statsManager.release();
		statsManager = null;

		// The bookmark store is only saved when it has changes for this manga, and it is closed
		// afterwards.
		if (DownloadHelper.hasChanges(bookmarkManager, mangaId)) {
			commitBookmarks();
		}

		bookmarkManager.close();
		bookmarkManager = null;

		LocalChapterIndex.getInstance().release();
		PictureController.showStatus(pictureController, false);
		
		// The views are released before pageLoader is nulled, because releasePictureView calls
		// pageLoader.cancel.
		this.releasePictureView();
		this.releaseSlideView();
		pageLoader = null;
		pageListener = null;
		this.gestureDetector = null;
		
		if (pictureController.progressShown) {
			ProgressPanel.hide(pictureController.progressPanel);
		}

		PictureController.release(pictureController);
		pictureController = null;
	
		// The service client is released before the connection is unbound.
		if (serviceMain != null) {
			serviceMain.release(true);
		}

		if( serviceConnection != null ) {
			unbindService(serviceConnection);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed whenever the option is on, even while the info panel is showing
		// and no page turns.
		if (event.getAction() == KeyEvent.ACTION_DOWN && volumeKeyEnabled) {

			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (!pictureController.infoPanel.isShowing()) {
					scrollPage(1);
				}
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (!pictureController.infoPanel.isShowing()) {
					scrollPage(-1);
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		resumed = false;
		pageLoader.pause();
		AnalyticsManager.onActivityPause(this);
		PictureController.setReceivingStatus(pictureController, false);

		// onResume uses this value to add the pause to pausedDuration.
		pauseTime = (int) SystemClock.uptimeMillis();
		releaseWakeLock();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Always returns false, so no system menu appears; the menu key toggles the control panel
		// unless the menu panel is already showing.
		if ( pictureController == null || pictureController.menuPanel == null || !pictureController.menuPanel.isShowing() ) {
			controlPanel.toggle();
		}
		return false;
	}

	@Override
	public void onResume() {
		AnalyticsManager.onActivityResume(this);

		// pauseTime is 0 before the first pause; paused at 5000 and resumed at 8000 adds 3000.
		if (pauseTime != 0) {
			pausedDuration += (int) SystemClock.uptimeMillis() - pauseTime;
		}

		gesturesEnabled = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("gesturesPage", true);

		resumed = true;

		String time12_24 = android.provider.Settings.System.getString(
				this.getContentResolver(),
				android.provider.Settings.System.TIME_12_24);

		if (time12_24 != null) {
			if (time12_24.equals("24")) {
				use24Hour = true;
			} else {
				use24Hour = false;
			}
		}

		pictureController.refreshStatus();
		PictureController.setReceivingStatus(pictureController, true);
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector is nulled in onDestroy, so later touches return false.
		if (gestureDetector != null) {
			return gestureDetector.onTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public void onLoaded(boolean firstTime) {
		// Only the first load schedules work, and that work runs on the UI thread.
		if (firstTime) {
			runOnUiThread(new FirstLoadRunnable(this));
		}
	}

	@Override
	public void onPageSelected(int offset) {
		zeroBalanceNoticed = true;
		lowBalanceNoticed = true;
		acquireWakeLock();
		sleepRunnable.lastActiveTime = (int) SystemClock.elapsedRealtime();
		refreshPageInfo(offset);

		if (ControlPanel.closeIfOpen(controlPanel)) {
		}
	}

	@Override
	public void onSlideStateChanged(int state) {
		if (pictureController == null) {
			return;
		}

		if (pendingRefresh) {
			pictureController.showGuide();
			pendingRefresh = false;
		}

		if (pictureController.progressShown) {
			PictureController.hideProgressPanel(pictureController);
		}

		if (pendingRefresh) {
			pictureController.showGuide();
			pendingRefresh = false;
		}

		// Reaching the awaited state ends the loading phase started when pendingSlideState was
		// set.
		if (state == pendingSlideState) {
			PictureController.showLoading(pictureController, false);
			slideImageView.setTouchEnabled(true);
			pendingSlideState = SlideImageView.NO_PAGE;
		}
	}

	/**
	 * Stores the position before requesting so that later turns and continueReading start from it.
	 */
	public final void loadPage(int mangaId, int chapterId, int initPage) {
		if (pageLoader != null) {

			this.mangaId = mangaId;
			this.chapterId = chapterId;
			this.initialPage = initPage;

			scrollState = 0;
			pageLoader.loadPage(mangaId, chapterId, initPage,
					pageListener, ++requestSeq,
					handler);
			loading = true;
		}
	}

	/**
	 * Slide-source load; it sets currentPage, not initialPage, which is what the slide and
	 * landscape paths read.
	 */
	public final void jumpToPage(int mangaId, int chapterId, int initPage) {
		if (pageLoader != null) {
			this.mangaId = mangaId;
			this.chapterId = chapterId;
			this.currentPage = initPage;

			scrollState = 0;
			pageLoader.loadSlidePage(mangaId, chapterId, initPage,
					pageListener, ++requestSeq,
					handler);
			loading = true;
		}
	}

	/**
	 * Preloads leave scrollState and loading unchanged, so they are not replayed by
	 * continueReading.
	 */
	public final void preloadPrevious(int mangaId, int chapterId, int offset) {
		if (pageLoader != null) {
			pageLoader.preloadPrevious(mangaId, chapterId, offset,
					pageListener, ++requestSeq,
					handler);
		}
	}

	public final void preloadNext(int mangaId, int chapterId, int offset) {
		if (pageLoader != null) {
			pageLoader.preloadNext(mangaId, chapterId, offset,
					pageListener, ++requestSeq,
					handler);
		}
	}

	/**
	 * Page mode steps from initialPage, while slide and landscape step from currentPage;
	 * scrollState 1 lets continueReading repeat the turn.
	 */
	public final void turnNext() {

		if (pageLoader != null) {
			scrollState = 1;
			if (!slideMode && !landscape) {
				pageLoader.loadNextPage(mangaId, chapterId, initialPage,
						pageListener, ++requestSeq,
						this.handler);
			} else {
				pageLoader.loadNextSlidePage(mangaId, chapterId, currentPage,
						pageListener, ++requestSeq,
						handler);
			}
			loading = true;
		}
	}

	/**
	 * Mirror of turnNext; scrollState -1 marks a backward request for continueReading.
	 */
	public final void turnPrevious() {
		if (pageLoader != null) {
			scrollState = -1;
			if (!slideMode && !landscape) {
				pageLoader.loadPreviousPage(mangaId, chapterId, initialPage,
						pageListener, ++requestSeq,
						handler);
			} else {
				pageLoader.loadPreviousSlidePage(mangaId, chapterId, currentPage,
						pageListener, ++requestSeq,
						handler);
			}
			loading = true;
		}
	}
}
