/*
 * Shows one manga's detail page: chapter data is loaded in the background and applied in
 * applyDetail, which groups the chapters in buildChapterGroups and hands the groups to the chapter
 * grid. Tapping a chapter runs through tryOpenChapter and the quality dialog callbacks to
 * openChapter, which checks the paid state and shows the pay dialog when needed; PayChaptersTask
 * reloads that paid state from the server. The download mode lets the user pick chapters, which
 * onSufficient queues on the bound download service. chapterStates (cid to download status) and
 * mangaDetail are shared by nearly every method, and mangaDetail must be set by applyDetail before
 * any chapter can be opened or paid for.
 */
package cn.elvetro.manga.download.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.AdConfig;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.BookInfo;
import cn.elvetro.manga.logic.BookItem;
import cn.elvetro.manga.logic.ChapterListResult2;
import cn.elvetro.manga.logic.ChapterOrderLoader;
import cn.elvetro.manga.logic.NameValue;
import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.DownloadInfoDb.DownloadInfo;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaHistoryDao.HistoryRecord;
import cn.elvetro.manga.logic.MangaInfo2;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.dialog.BaseDialog;
import cn.elvetro.manga.md.dialog.QualityDialog;
import cn.elvetro.manga.md.dialog.RateMangaDialog;
import cn.elvetro.manga.md.dialog.ShareDialog;
import cn.elvetro.manga.md.fragment.FragmentNewDetailAddTag;
import cn.elvetro.manga.md.fragment.FragmentTipToManga;
import cn.elvetro.manga.md.model.ChapterOrder;
import cn.elvetro.manga.md.model.PriceInfo;
import cn.elvetro.manga.md.model.UserBrief;
import cn.elvetro.manga.md.model.comic.Comic;
import cn.elvetro.manga.md.model.values.EmptyValue3;
import cn.elvetro.manga.md.model.values.Flagged;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.md.widget.ChapterPayLayout;
import cn.elvetro.manga.md.widget.DetailFooterView;
import cn.elvetro.manga.md.widget.DetailHeaderView;
import cn.elvetro.manga.md.widget.TopBar;
import cn.elvetro.manga.md.widget.ViewMangaChapterGrid;
import cn.elvetro.manga.service.DownloadCallback;
import cn.elvetro.manga.service.DownloadManager;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.ui.ActivityAuthor;
import cn.elvetro.manga.ui.ActivityBukaReader;
import cn.elvetro.manga.ui.ActivityMangaComment;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import cn.elvetro.manga.ui.DownloadQualityDialog;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import app.util.BukaUtils;
import app.cache.ComicLibrary;
import app.support.AppConstants;
import app.support.ImageLoader;
import app.support.ImageRequest2;
import app.support.KeyboardWatcher;
import app.support.SettingsHolder;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener for the chapter grid, both quality dialogs, the download service, the detail
 * loader, the status box, its own buttons and the ticket fragment; it is also registered with
 * EventBus from onCreate until onDestroy.
 */
public class ActivityMangaDetail extends BukaTranslucentFragmentActivity implements
		ViewMangaChapterGrid.IViewDetailGrid, DownloadQualityDialog.QualityCallback, DownloadCallback,
		ChapterOrderLoader.ChapterOrderListener, ViewDownloadStatusBox.OnStatusBoxButtonListener,
		View.OnClickListener, FragmentTipToManga.TicketUsedListener {

	/**
	 * The extras written here are read back in onCreate under the same keys; "result" is not set,
	 * so an activity started this way leaves returnResult false and finishes without setting a
	 * result.
	 */
	public static void start(Context context, int mangaId, int ref,
			String refParam) {
		Intent intent = new Intent(context, ActivityMangaDetail.class);
		intent.putExtra("mangaId", mangaId);
		intent.putExtra("ref", ref);
		intent.putExtra("ref_param", refParam);
		context.startActivity(intent);
	}

	/**
	 * Maps the QualityDialog action index to a download quality: index 0 gives 1 and index 1 gives
	 * 0. The minor button shows the size for index 0, the major button the size for index 1.
	 */
	private static final int[] qualityValues = new int[] { 1, 0 };

	/**
	 * Non-null once bindService has been called; applyDetail uses this to bind only on the first
	 * detail and just reload chapterStates afterwards.
	 */
	private ServiceLink serviceLink;
	/**
	 * Set by ServiceLink when the service connects and cleared by release; onSufficient does
	 * nothing for downloads while it is null.
	 */
	private DownloadService downloadService = null;
	/**
	 * Only the latest loader is kept, so loadDetail can cancel a request that is still running
	 * before it starts a new one.
	 */
	private ChapterOrderLoader detailLoader = null;
	private int mangaId = 0;

	private MangaInfo2 mangaDetail;
	private int accentColor;

	private String logoUrl = "";
	private String logoDir = "";
	/**
	 * Both values are copied from mangaDetail in applyDetail and passed on to history, favorites
	 * and the reader.
	 */
	private int lastUpdateCid = 0;
	private String lastUpdateTime = "";

	private BaseDialog payDialog;
	ChapterPayLayout payView;
	private PayListener payListener = new PayListener();
	private PayChaptersTask payChaptersTask;
	/**
	 * True while the user is picking chapters to download; it changes what back does and keeps the
	 * top bar opaque while scrolling.
	 */
	private boolean downloadMode;

	private Button downloadButton;
	private TextView sizeText;
	private LinearLayout downloadLayout;
	private LinearLayout chapterLayout;
	private QualityDialog qualityDialog;

	/**
	 * Built by applyThemeColors from the accent color; until then updateDownloadButton uses a
	 * drawable resource instead.
	 */
	private Drawable downloadBackground;
	Button buyButton;

	/**
	 * Read from the "result" extra; when true, leaving the page hands resultCode back to the
	 * caller, and resultCode becomes 8 once downloads have been queued.
	 */
	private boolean returnResult = false;
	private int resultCode = 0;

	private TextView pageText;
	private TextView commentText;

	/**
	 * Holds mangaDetail.name once applyDetail runs, and is passed as the manga name to history,
	 * downloads, sharing, comments and the pay order.
	 */
	private String sourceUrl;
	/**
	 * Both fields copy mangaDetail.readMode; in openChapter only 0 (native reader) and 2
	 * (ActivityH5Reader) start an activity.
	 */
	private int openMode = 0;
	private int recomMode = -1;
	private ViewMangaChapterGrid chapterGrid;
	private DetailHeaderView headerView;
	private DetailFooterView footerView;

	private TopBar topBar;

	private String refParam = "";
	/**
	 * favoriteRef comes from the "ref" extra and goes to favorite reports and the reader;
	 * scrollRange is how far the header scrolls before the top bar becomes fully opaque.
	 */
	private int favoriteRef;
	private int scrollRange;
	private int headerHeight;
	private int fullHeaderHeight;
	private ViewDownloadStatusBox downloadStatusBox;
	/**
	 * Holds only the groups that have items, in the order normal, extra, side; the three group
	 * fields below are kept so onSufficient can walk each group.
	 */
	private ArrayList<BookInfo> chapterGroups = new ArrayList<BookInfo>();
	/**
	 * Chapter that the read button opens when there is no reading history.
	 */
	private int firstChapterId = 0;
	private BookInfo downloadGroup = null;
	private BookInfo unlockGroup = null;
	private BookInfo otherGroup = null;
	/**
	 * Set when a chapter starts opening so repeated taps are ignored; onResume clears it when the
	 * user comes back.
	 */
	private boolean openingChapter = false;

	/**
	 * Download status by chapter id; a missing entry reads as 0. onChapterDownloading writes 2,
	 * and onDownloadFinish writes 3, which makes tryOpenChapter check the local files.
	 */
	private HashMap<Integer, Integer> chapterStates = new HashMap<>();
	private LastChapterInfo lastChapterInfo = new LastChapterInfo();
	/**
	 * Holds the return value of the last saveChapterOrder, set from the background thread;
	 * non-forced refreshes are skipped while it is true.
	 */
	private boolean refreshing = false;
	/**
	 * Top system inset, taken in onFitInsets only while this is still 0.
	 */
	private int headerOffset = 0;
	private List<UserBrief> chapterItems = new ArrayList<>();
	private DetailHeaderView.DetailHeaderClickListener headerListener = new HeaderListener();
	private TopBar.OnTopBarClickListener topBarListener = new TopBarListener();
	/**
	 * Text of the ticket count shown in commentText; onTicketUsed adds to it.
	 */
	private String commentCount;
	/**
	 * First and last unlockable chapter ids, filled by buildChapterGroups and passed to the
	 * reader.
	 */
	private int unlockStartId;
	private int unlockEndId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyStatusBarStyle(false);
		setFitEnabled(true);
		setContentView(R.layout.manga_detail);
		KeyboardWatcher.install(this);
		// Registering this early means the login and VIP events below can arrive before the detail
		// has loaded.
		EventBus.getDefault().register(this);

		// The manga id defaults to 0 when the extra is missing, and every later lookup and request
		// uses this value.
		mangaId = getIntent().getIntExtra("mangaId", 0);
		returnResult = getIntent().getBooleanExtra("result", false);
		favoriteRef = getIntent().getIntExtra("ref", 0);
		if (getIntent().hasExtra("ref_param")) {
			refParam = getIntent().getStringExtra("ref_param");
		}

		headerHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_h);
		fullHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.detail_header_h);
		// Worked example: a 300 px header and a 100 px top bar give a range of 200 px, so the bar
		// is fully opaque after 200 px of scrolling. onFitInsets recomputes this once the status
		// bar inset is known.
		scrollRange = fullHeaderHeight - headerHeight;

		ArrayList<NamedValue> paList = new ArrayList<>();
		paList.add(new KeyValuePair("ref", Integer.toString(favoriteRef)));
		paList.add(new KeyValuePair("ref_param", refParam));
		paList.add(new KeyValuePair("mid", Integer.toString(mangaId)));
		// Reports the page view with ref, ref_param and mid as key-value pairs.
		StatsReporter.getInstance().addEvent("detail", paList, 0);
		MangaLocalList mangaLocalList = new MangaLocalList();
		if (mangaLocalList.open(this)) {
			HistoryRecord oldRecord = mangaLocalList.getByMid(mangaId);
			if (oldRecord != null) {
				// When the stored record has an update flag, the favorite entry is synced and, for
				// a logged-in user, a history record with the stored chapter and clip is queued
				// for server sync.
				if (oldRecord.hasUpdate) {
					BukaUtils.syncFavoriteItem(mangaId, mangaLocalList, 1);
					if (UserManager.getInstance().isLoginValid()) {
						int userId = UserManager.getInstance().getUser()
								.getUserId();
						HistorySyncManager.getInstance().addRecord(userId,
								mangaId, oldRecord.chapterId, oldRecord.clipId, 1);
					}
				}
			}
		}

		topBar = findViewById(R.id.top_bar);
		topBar.setOnTopBarClickListener(topBarListener);
		downloadStatusBox = findViewById(R.id.download_status_box);
		downloadStatusBox.setIDownloadStatusBoxBtn(this);
		downloadLayout = findViewById(R.id.download_layout);
		sizeText = findViewById(R.id.manga_download_size_text);
		downloadButton = findViewById(R.id.btn_manga_common);
		downloadButton.setOnClickListener(this);
		buyButton = findViewById(R.id.btn_manga_detail_buy);
		buyButton.setOnClickListener(this);
		chapterLayout = findViewById(R.id.bottom_bar);
		commentText = findViewById(R.id.text_comment);
		pageText = findViewById(R.id.text_page);
		findViewById(R.id.ll_detail2_share).setOnClickListener(this);
		findViewById(R.id.ll_detail2_fav).setOnClickListener(this);
		findViewById(R.id.ll_detail2_comment).setOnClickListener(this);

		chapterGrid = findViewById(R.id.manga_chapter_grid_view);
		chapterGrid.init();
		chapterGrid.setIViewDetailGrid(this);
		chapterGrid.addOnScrollListener(new ChapterScrollListener());
		// The header and footer are plain views given to the grid, which shows them above and
		// below the chapter list; the scroll listener later reads the header as item 0.
		headerView = new DetailHeaderView(activityContext);
		headerView.setDetailHeaderClickListener(headerListener);
		chapterGrid.setHeaderView(headerView);
		footerView = new DetailFooterView(this);
		chapterGrid.setFooterView(footerView);

		// Starts the async load; nothing that needs mangaDetail works until onOrderLoaded or
		// onOrderUpdate calls applyDetail.
		loadDetail();
		SettingsHolder.enableNotchDisplay(this);
	}

	private void loadDetail() {
		// Cancels the running loader so that a stale result cannot call back after a newer request
		// has started.
		if (detailLoader != null) {
			detailLoader.cancel(true);
		}
		detailLoader = null;
		detailLoader = new ChapterOrderLoader(mangaId, this);
		detailLoader.executeOnThreadPool(new Void[0]);
	}

	/**
	 * Compares the app's external directory with the configured download path without regard to
	 * case. One trailing slash is removed from the first, e.g. "/Storage/App/" becomes
	 * "/storage/app" and matches "/storage/app".
	 */
	private boolean isDefaultStoragePath() {
		String currentPath = PathConfig.getAppExternalDir().toLowerCase();
		if (currentPath.endsWith("/")) {
			currentPath = currentPath.substring(0, currentPath.length() - 1);
		}
		String defultPath = AppPrefs.getInstance().getDownloadAppPath().toLowerCase();
		return currentPath.equals(defultPath);
	}

	/**
	 * The size is in KB: above 1048576 it is shown in GB, otherwise in MB. For example 2048 gives
	 * "2.00 MB", 3145728 gives "3.00 GB", and exactly 1048576 gives "1024.00 MB". String.format
	 * uses the default locale, so the decimal mark can vary.
	 */
	private String formatSize(int size) {
		if (size > 1024 * 1024) {
			return String
					.format("%.2f GB", size / 1024f / 1024);
		} else {
			return String.format("%.2f MB", size / 1024f);
		}
	}

	private void loadChapterStates() {
		// The map is cleared first so that chapters whose records are gone fall back to state 0;
		// if a chapter id appears twice, the later record wins.
		chapterStates.clear();
		DownloadInfoDb.getInstance().isReady();
		DownloadInfo[] info = DownloadInfoDb.getInstance().getInfosByMid(
				mangaId);
		synchronized (DownloadInfoDb.getInstance()) {

		}
		// A null or empty result leaves the map empty, so every chapter reads as state 0.
		if (info != null && info.length > 0) {
			for (DownloadInfo downloadInfo : info) {
				chapterStates.put(downloadInfo.cid, downloadInfo.status);
			}
		}
	}

	private void openChapter(int cid, int quality) {
		// Guards against a second tap opening the reader twice before onResume clears the flag.
		if (openingChapter) {
			return;
		}
		// The storage check runs even for reading, and a nonzero message id means a dialog is
		// already showing.
		if (checkDownloadPrecondition() > 0) {
			return;
		}

		// findChapter matches the cid against BookItem.mangaId; chapters outside the current
		// groups cannot be opened.
		BookItem bookItem = findChapter(cid);
		if (bookItem == null) {
			return;
		}

		boolean can_open = false;
		BookItem mangaItem = findChapter(cid);
		if (mangaItem != null) {
			// A chapter with freeCount and vipFlag both at most 0 opens directly. Otherwise a user
			// who is not logged in sees the pay dialog; a logged-in user can open it if it is
			// paid, if they are VIP on a manga that is not superManga, or if it is the
			// unlockables' lastChap, and sees the pay dialog in every other case.
			if (mangaItem.freeCount <= 0 && mangaItem.vipFlag <= 0) {
				can_open = true;
			} else {
				if (!UserManager.getInstance().isLoginValid()) {
					// Arguments are passed to showPayDialog by position: vipFlag becomes price,
					// status becomes listPrice, freeCount vipPrice, readCount pageCount, and
					// downloadCount unlockable.
					showPayDialog(cid, mangaItem.vipFlag, mangaItem.status,
							mangaItem.freeCount, mangaItem.readCount, mangaItem.downloadCount);
				} else {
					if (isChapterPaid(cid)) {
						can_open = true;
					} else {
						if ((mangaDetail.vipStatus == 1 && !mangaDetail.superManga)
								|| (mangaDetail.unlockables != null && cid == mangaDetail.unlockables.lastChap)) {
							can_open = true;
						} else {
							showPayDialog(cid, mangaItem.vipFlag, mangaItem.status,
									mangaItem.freeCount, mangaItem.readCount, mangaItem.downloadCount);
						}
					}
				}
			}
		}
		if (!can_open) {
			return;
		}

		// Set before anything starts so that a quick second tap is dropped; the history save and
		// the order refresh run before the reader opens.
		openingChapter = true;
		refreshChapterList(false, false);
		MangaHistoryDao.saveHistory(this, mangaId, cid, sourceUrl, bookItem.coverUrl,
				BukaUtils.defaultIfEmpty(logoDir, logoUrl), lastUpdateCid,
				lastUpdateTime, recomMode);
		// Mode 0 opens the native reader for result 1003; the ref and ref_param extras are read
		// again from the intent instead of using the fields.
		if (openMode == 0) {
			int ref = getIntent().getIntExtra("ref", 0);
			String ref_param = "";
			if (getIntent().hasExtra("ref_param")) {
				ref_param = getIntent().getStringExtra("ref_param");
			}
			Intent i = new Intent(this, ActivityBukaReader.class);
			Bundle b = new Bundle();
			b.putInt("mid", mangaId);
			b.putInt("netcond", quality);
			b.putString("share_url", mangaDetail.shareUrl);
			b.putString("share_detail_url", mangaDetail.detailShareUrl);
			b.putInt("ref", ref);
			if (!TextUtils.isEmpty(ref_param)) {
				b.putString("ref_param", ref_param);
			}
			// Recommendation settings are left out for chapters in state 3.
			if (getDownloadState(cid) != 3) {
				b.putInt("recomctrltype", mangaDetail.recomCtrlType);
				b.putString("recomctrlparam", mangaDetail.recomCtrlParam);
				b.putString("recomwords", mangaDetail.recomWords);
				b.putString("recomenter", mangaDetail.recomEnter);
				b.putInt("recomdelay", mangaDetail.recomDelay);
			}
			b.putString("manga_logo_url", logoUrl);
			b.putString("manga_logo_dir", logoDir);
			b.putInt("manga_lastup_cid", lastUpdateCid);
			b.putString("manga_lastup_timeex", lastUpdateTime);
			b.putInt("manga_recomodeset", recomMode);

			b.putInt("favorite_refer", favoriteRef);
			b.putString("favorite_referparam", refParam);
			b.putBoolean("comment_closed", mangaDetail.commentClosed);
			if (!TextUtils.isEmpty(mangaDetail.commentTips)) {
				b.putString("comment_tips", mangaDetail.commentTips);
			}
			// Unlock range and wait days let the reader apply the same free-unlock rules as this
			// page; wait_days is 0 when there are no unlockables.
			b.putInt("start_unlockable_cid", unlockStartId);
			b.putInt("end_unlockable_cid", unlockEndId);
			int waitDays = 0;
			if (mangaDetail.unlockables != null) {
				waitDays = mangaDetail.unlockables.days;
			}
			b.putInt("wait_days", waitDays);
			b.putInt("free_recom", mangaDetail.freeRecom);
			i.putExtras(b);
			// onActivityResult matches 1003 to learn whether the reader bought new chapters.
			startActivityForResult(i, 1003);
		} else if (openMode == 2) {
			int mid = mangaId;
			int recomCtrlType = mangaDetail.recomCtrlType;
			String recomCtrlParam = mangaDetail.recomCtrlParam;
			String recomWords = mangaDetail.recomWords;
			String recomHEnter = mangaDetail.recomEnter;
			int recomDelay = mangaDetail.recomDelay;
			Intent i = new Intent(this, ActivityH5Reader.class);
			i.putExtra("mid", mid);
			i.putExtra("cid", cid);
			i.putExtra("recomctrltype", recomCtrlType);
			i.putExtra("recomctrlparam", recomCtrlParam);
			i.putExtra("recomwords", recomWords);
			i.putExtra("recomenter", recomHEnter);
			i.putExtra("recomdelay", recomDelay);
			startActivity(i);
		}
	}

	private void applyCoverPalette() {
		// Uses the detail's pic when it is not empty, otherwise the thumbnail built from logoDir
		// and logoUrl; with no URL at all the current colors stay.
		String url = BukaUtils.buildThumbUrl(logoDir, logoUrl);
		if (!TextUtils.isEmpty(mangaDetail.pic)) {
			url = mangaDetail.pic;
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageRequest2 imageRequest = new ImageRequest2(url,
				new ImageRequest2.PaletteCallback() {

					@Override
					public void onPaletteReady(Palette palette) {
						// The muted swatch becomes the dark accent and the vibrant swatch the
						// light one, each falling back to the default bar colors; both then pass
						// pickReadableColor so that near-gray colors are swapped for the default.
						int mutedColor = palette.getMutedColor(getResources()
								.getColor(
										R.color.default_action_bar_background));
						int vibrantColor = palette.getVibrantColor(getResources()
								.getColor(R.color.default_action_bar_background_dark));
						mutedColor = pickReadableColor(
								ActivityMangaDetail.this, mutedColor);
						vibrantColor = pickReadableColor(
								ActivityMangaDetail.this, vibrantColor);
						// Stores the dark color on mangaDetail and forces a saved refresh before
						// the views are recolored.
						saveAccentColor(ActivityMangaDetail.this, mutedColor,
								vibrantColor);
						applyThemeColors(mutedColor, vibrantColor);

					}

					@Override
					public void onPaletteFailed() {
						// On failure the default colors are applied and the order is saved without
						// forcing.
						int mutedColor = getResources().getColor(
								R.color.default_action_bar_background);
						int vibrantColor = getResources().getColor(
								R.color.default_action_bar_background_dark);
						applyThemeColors(mutedColor, vibrantColor);
						refreshChapterList(false, false);
					}
				});
		imageRequest.loadPalette();
	}

	private void tryOpenChapter(final int cid) {
		// States 5, 1, 0 and 4 first ask for a quality through DownloadQualityDialog with type 1;
		// its onSufficient call then opens the chapter with the chosen quality. Any other state
		// goes straight to openChapter with quality -1.
		int state = getDownloadState(cid);
		if (state == 5 || state == 1 || state == 0 || state == 4) {
			DownloadQualityDialog.showQualityDialog(this, 1, cid, true, this);
			return;
		}
		// For state 3, the chapter counts as present if the book file or download file exists, if
		// either download directory can be read and written, or if the library has an entry whose
		// relaPath exists. If none of these holds, a dialog offers to open it anyway.
		if (state == 3) {
			boolean exists = true;
			if (!new File(PathConfig.getBookFilePath(mangaId, cid)).exists()
					&& !FileUtil.canReadWrite(new File(PathConfig.getDownloadVolumeDir(mangaId, cid)))
					&& !new File(PathConfig.getDownloadFilePath(mangaId, cid)).exists()
					&& !FileUtil.canReadWrite(new File(PathConfig.getDownloadChapterDir(mangaId, cid)))) {
				DownloadInfo info = ComicLibrary.getInstance().findItem(mangaId, cid);
				if (info == null || !new File(info.relaPath).exists()) {
					exists = false;
				}
			}
			if (!exists) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(2131690512));
				builder.setTitle(2131689496);
				builder.setCancelable(false);
				builder.setPositiveButton(getResources().getString(2131690468),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								openChapter(cid, -1);
							}
						});
				builder.setNegativeButton(getString(R.string.btn_cancel), null);
				builder.show();
				return;
			}
		}
		openChapter(cid, -1);
	}

	private void updateDownloadSize(int count, int size) {
		// Puts the chapter count and the size text from formatSize into the loading-download
		// template.
		String sizeString = formatSize(size);
		sizeText.setText(String.format(getString(R.string.txt_loading_download),
				count, sizeString));
	}

	private void refreshChapterList(final boolean initFlag, boolean force) {
		// Forced calls always run. Because refreshing is only updated after the background save
		// has finished, two calls in quick succession can both pass the check.
		if (!force && refreshing) {
			return;
		}
		AppConstants.runInBackground(new Runnable() {
			@Override
			public void run() {
				// Saves the chapter order and the whole detail, including the accent color, with
				// the given init flag.
				refreshing = MangaInfo2.saveChapterOrder(mangaId, initFlag,
						mangaDetail);
			}
		});
	}

	private void applyThemeColors(@ColorInt int dark, int light) {
		// Only the dark color is used here; it becomes the accent for the bar, header, grid, size
		// text and both buttons.
		accentColor = dark;
		topBar.setBackgroundColor(accentColor);
		// Starts fully transparent; ChapterScrollListener raises the alpha as the header scrolls
		// away.
		topBar.setBackgroundAlpha(0.0F);
		if (headerView != null) {
			headerView.applyHeaderColor(accentColor);
		}
		if (chapterGrid != null) {
			chapterGrid.setAccentColor(accentColor);
		}
		if (sizeText != null) {
			sizeText.setTextColor(accentColor);
		}
		if (downloadButton != null) {
			// The download button is white with a 1 dp accent stroke; when pressed it is filled
			// with the accent at alpha 128, e.g. accent 0xFF336699 gives 0x80336699.
			int radius = ScreenUtil.dpToPx(20.0F, this);
			int strokeWidth = ScreenUtil.dpToPx(1.0F, this);
			GradientDrawable downloadBackground = new GradientDrawable();
			downloadBackground.setColor(getResources().getColor(R.color.white));
			downloadBackground.setCornerRadius(radius);
			downloadBackground.setStroke(strokeWidth, accentColor);
			int alphaColor = Color.argb(128, Color.red(accentColor),
					Color.green(accentColor), Color.blue(accentColor));
			GradientDrawable focusBackground = new GradientDrawable();
			focusBackground.setColor(alphaColor);
			focusBackground.setCornerRadius(radius);
			focusBackground.setStroke(strokeWidth, accentColor);
			// StateListDrawable uses the first state that matches, so the pressed entry must come
			// before the empty catch-all state.
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed },
					focusBackground);
			drawable.addState(new int[] {}, downloadBackground);
			this.downloadBackground = drawable;
			// Reapplies the current mode so that the new background shows on the button at once.
			updateDownloadButton(buttonMode);
			
		}
		if (buyButton != null) {
			int radius = ScreenUtil.dpToPx(20.0F, this);
			GradientDrawable buyBackground = new GradientDrawable();
			buyBackground.setCornerRadius(radius);
			buyBackground.setColor(accentColor);
			// Both the pressed and the disabled look use the accent at alpha 192; -state_enabled
			// matches while the buy button is disabled, and the plain accent is the default.
			int alphaColor = Color.argb(192, Color.red(accentColor),
					Color.green(accentColor), Color.blue(accentColor));
			GradientDrawable pressBackground = new GradientDrawable();
			pressBackground.setCornerRadius(radius);
			pressBackground.setColor(alphaColor);
			GradientDrawable disabledBackground = new GradientDrawable();
			disabledBackground.setCornerRadius(radius);
			disabledBackground.setColor(alphaColor);
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed },
					pressBackground);
			drawable.addState(new int[] { -android.R.attr.state_enabled },
					disabledBackground);
			drawable.addState(new int[] {}, buyBackground);
			buyButton.setBackgroundDrawable(drawable);
		}
	}

	private static int pickReadableColor(ActivityMangaDetail activity,
			int color) {
		// Measures how far the color is from gray: the square root of the summed squared distances
		// of R, G and B from their mean. For example (120,122,121) has mean 121 and gives sqrt(2),
		// about 1.4, so it is replaced by the default; (200,100,50) gives about 108 and is kept.
		int[] rgb = new int[] { Color.red(color), Color.green(color),
				Color.blue(color) };
		int sum = 0;
		for (int i = 0; i < rgb.length; i++) {
			sum += rgb[i];
		}
		double avg = sum * 1.0d / rgb.length;
		double sqrtSum = 0d;
		for (int i = 0; i < rgb.length; i++) {
			sqrtSum += Math.pow(avg - rgb[i], 2);
		}
		double radiu = Math.sqrt(sqrtSum);
		if (radiu < 5) {
			return activity.getResources().getColor(
					R.color.default_action_bar_background);
		}
		return color;
	}

	private static void saveAccentColor(ActivityMangaDetail activity,
			int primaryDark, int primary) {
		// Stores only the dark color, then forces a refresh so that saveChapterOrder saves it
		// along with the detail.
		activity.mangaDetail.accentColor = primaryDark;
		activity.refreshChapterList(false, true);
	}

	/**
	 * 0 at start, 1 for select all and 2 for clear; onClick uses it to decide what the common
	 * button does.
	 */
	private int buttonMode = 0;

	private void queueDownload(BookItem item) {
		// The task uses the grid's current download quality, which QualityListener may have
		// changed just before.
		int downQuality = chapterGrid.getDownQuality();
		String shortName;
		// sortIndex 3 uses the side label; otherwise sortIndex 0 uses the extra-chapter short
		// format and any other value the normal one, filled with item.chapterId.
		if (3 == item.sortIndex) {
			shortName = getResources().getString(R.string.txt_side);
		} else {
			shortName = String
					.format(getResources().getString(
							(1 == item.sortIndex + 1) ? (R.string.txt_extra_chapter_short)
									: (R.string.txt_normal_chapter_short)),
							item.chapterId);
		}

		// The sample flag is chosen from the quality and the chapter price and becomes the task
		// flags.
		int downFlags = BukaUtils.chooseSampleFlag(this, downQuality, item.price);

		((DownloadManager) downloadService)
				.addTask(mangaId, item.mangaId, sourceUrl,
						String.format("%s\n%s", shortName, item.title), "", 0,
						downFlags);
	}

	// Splits the chapter list into normal, extra and side groups in the current order
	private void buildChapterGroups() {
		// Returns early without building anything, so callers that cleared chapterGroups are left
		// with an empty list.
		if (mangaDetail == null) {
			return;
		}
		MangaInfo2.ChapterLink[] chapters = mangaDetail.chapterLinks;
		if (chapters == null || chapters.length == 0) {
			return;
		}
		// Every call makes fresh group objects and items, so buildChapterGroups can run again
		// after a reorder without items piling up.
		downloadGroup = new BookInfo(getString(2131690295));
		unlockGroup = new BookInfo(getString(2131690331));
		otherGroup = new BookInfo(getString(R.string.txt_side));
		firstChapterId = unlockStartId = unlockEndId = 0;
		for (int i = 0; i < mangaDetail.chapterLinks.length; i++) {
			MangaInfo2.ChapterLink chapter = mangaDetail.chapterLinks[i];
			String name;
			String label;
			// A chapter with a title uses it as both name and label. Otherwise the label comes
			// from the index, with a format string when type+1 is 3, and the name comes from
			// formatFuncCode on the chapter id.
			if (!chapter.title.equals("")) {
				name = chapter.title;
				label = name;
			} else {
				label = chapter.type + 1 == 3 ? getString(2131689938, chapter.index)
						: String.format("%s", chapter.index);
				name = BukaUtils.formatFuncCode(this, chapter.chapterId);
			}
			// Tracks the first and last unlockable chapter ids. The first one seen becomes the
			// start when chapterOrder is 1, and the end otherwise. These ids are only set while
			// they are still 0; each rebuild starts them at 0.
			if (chapter.unlockable == 1) {
				if (mangaDetail.reverse == 1) {
					if (unlockStartId == 0) {
						unlockStartId = chapter.chapterId;
					}
					unlockEndId = chapter.chapterId;
				} else {
					if (unlockEndId == 0) {
						unlockEndId = chapter.chapterId;
					}
					unlockStartId = chapter.chapterId;
				}
			}
			// The paid state is taken at build time from mangaDetail.paidChapters and stored in
			// item.isRead.
			boolean paid = isChapterPaid(chapter.chapterId);
			BookItem item = new BookItem(chapter.chapterId, chapter.index, chapter.title,
					name, label, chapter.type, chapter.resSizes, chapter.resSupport,
					chapter.price, chapter.reducedPrice);
			// These BookItem fields hold chapter data under other names: openChapter and
			// showPayDialog read readCount, status and downloadCount as the original price,
			// original reduced price and unlockable flag.
			item.readCount = chapter.originalPrice;
			item.status = chapter.originalReducedPrice;
			item.isRead = paid;
			item.downloadCount = chapter.unlockable;
			item.isFinished = chapter.adUnlock;
			int type = chapter.type + 1;
			// type+1 of 1 goes to the normal group, 2 to the extra group and anything else to the
			// side group. With reverse 0 each item is put at the front, so links A, B, C end up as
			// C, B, A; otherwise the link order stays.
			if (type == 1) {
				if (mangaDetail.reverse == 0) {
					downloadGroup.items.add(0, item);
				} else {
					downloadGroup.items.add(item);
				}
			} else if (type == 2) {
				if (mangaDetail.reverse == 0) {
					unlockGroup.items.add(0, item);
				} else {
					unlockGroup.items.add(item);
				}
			} else if (mangaDetail.reverse == 0) {
				otherGroup.items.add(0, item);
			} else {
				otherGroup.items.add(item);
			}
			// Until an id is found, the loop also looks at the mirror index from the end; the
			// first of those that is normal or extra becomes the read-button default. For links
			// [A, B, C] with C normal, i = 0 already picks C.
			if (firstChapterId < 1) {
				MangaInfo2.ChapterLink reversed = mangaDetail.chapterLinks[mangaDetail.chapterLinks.length - 1 - i];
				if (reversed.type + 1 == 1 || reversed.type + 1 == 2) {
					firstChapterId = reversed.chapterId;
				}
			}
		}
		// If no chapter is normal or extra, the last link is used.
		if (firstChapterId == 0) {
			firstChapterId = mangaDetail.chapterLinks[mangaDetail.chapterLinks.length - 1].chapterId;
		}
		if (downloadGroup.items.size() > 0) {
			chapterGroups.add(downloadGroup);
		}
		if (unlockGroup.items.size() > 0) {
			// When both groups exist, the extra group's title is filled with the last normal
			// item's chapterId minus 1, e.g. 120 gives 119.
			if (downloadGroup.items.size() > 0) {
				ArrayList<BookItem> items = downloadGroup.items;
				int number = items.get(items.size() - 1).chapterId - 1;
				unlockGroup.title = String.format(getString(2131690332), number);
			}
			chapterGroups.add(unlockGroup);
		}
		if (otherGroup.items.size() > 0) {
			chapterGroups.add(otherGroup);
		}
		// Only the first non-empty group, in the order normal, extra, side, gets the update-time
		// title and highlight.
		if (!TextUtils.isEmpty(mangaDetail.lastUpTimeEx)) {
			if (downloadGroup.items.size() > 0) {
				downloadGroup.title = String.format(getString(2131690490), mangaDetail.lastUpTimeEx);
				downloadGroup.highlighted = true;
			} else if (unlockGroup.items.size() > 0) {
				unlockGroup.title = String.format(getString(2131690490), mangaDetail.lastUpTimeEx);
				unlockGroup.highlighted = true;
			} else if (otherGroup.items.size() > 0) {
				otherGroup.title = String.format(getString(2131690490), mangaDetail.lastUpTimeEx);
				otherGroup.highlighted = true;
			}
		}
		// Puts a 1-based number in front of each normal item's author: with reverse 0 the list
		// reads 1, 2, 3, otherwise for three items it reads 3, 2, 1. The fresh items from each
		// rebuild keep the prefix from being added twice.
		if (mangaDetail.showChapterIndex) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < downloadGroup.items.size(); i++) {
				int index = mangaDetail.reverse == 0 ? i + 1 : downloadGroup.items.size() - i;
				builder.delete(0, builder.length());
				builder.append(index);
				builder.append(".");
				builder.append(downloadGroup.items.get(i).author);
				downloadGroup.items.get(i).author = builder.toString();
			}
		}
	}

	// Shows a hint and returns its message id when downloads are not possible, else 0
	private int checkDownloadPrecondition() {
		int msgId;
		// With no SD card the message is shown. A custom download path skips the space check and
		// returns 0, and on the default path less than 4194304 (4 × 1024 × 1024) free shows the
		// low-space message.
		if (!PathConfig.isSdMounted()) {
			msgId = 2131690028;
		} else {
			if (!isDefaultStoragePath()) {
				return 0;
			}
			if (PathConfig.getFreeSpace() < 4194304L) {
				msgId = 2131689482;
			} else {
				msgId = 0;
			}
		}
		// The dialog only informs the user; callers stop when the returned id is above 0.
		if (msgId > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(msgId));
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.btn_ok), null);
			builder.show();
		}
		return msgId;
	}

	private void updateDownloadButton(int mode) {
		// buttonMode is updated even for values other than 1 and 2, which change neither the text
		// nor the look.
		if (downloadButton == null)
			return;
		buttonMode = mode;
		switch (buttonMode) {
		case 1:
			downloadButton.setText(R.string.btn_select_all);
			// Mode 1 uses the accent color and the drawable from applyThemeColors when they exist,
			// otherwise the resources.
			downloadButton.setTextColor(accentColor != 0 ? accentColor
					: getResources().getColor(2131099937));
			downloadButton.setBackgroundDrawable(downloadBackground != null ? downloadBackground
					: getResources().getDrawable(
							R.drawable.detail_common_btn_bg));
			break;
		case 2:
			downloadButton.setText(R.string.txt_manga_detail_clear);
			downloadButton.setTextColor(getResources().getColor(
					R.color.manga_read_signal_color_bg));
			downloadButton
					.setBackgroundResource(R.drawable.selector_loading_sequential);
			break;
		}
	}

	private void setDownloadMode2(boolean downloadMode) {
		// The grid is told first so that its selection UI matches; the download panel and the
		// chapter bar then swap, and the top bar's action view is hidden while selecting.
		this.downloadMode = downloadMode;
		chapterGrid.setDownloadMode(downloadMode);
		if (downloadMode) {
			downloadLayout.setVisibility(View.VISIBLE);
			chapterLayout.setVisibility(View.GONE);
			topBar.getActView().setVisibility(View.GONE);
		} else {
			downloadLayout.setVisibility(View.GONE);
			chapterLayout.setVisibility(View.VISIBLE);
			topBar.getActView().setVisibility(View.VISIBLE);
		}
		// Entering the mode resets the button to select all and disables buy until
		// onDownloadCountChanged reports a selection; leaving the mode does not change the buy
		// button.
		if (downloadMode == true) {
			updateDownloadButton(1);
			sizeText.setText(R.string.txt_select_tips);
			buyButton.setEnabled(false);
		}
	}

	private void showFavoriteToast(boolean isFirstFavorite) {
		String tips = "";
		if (isFirstFavorite) {
			tips = getString(R.string.txt_favorite_ok_tip_long);
		} else {
			tips = getString(R.string.txt_add_favorite_ok);
		}
		Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
	}

	private void addFavorite(boolean isFirstFavorite) {
		// The button turns on before the save; if addFavorite fails it turns off again. The toast
		// shows only for a first favorite that succeeded, and the event is reported either way
		// with type 1.
		headerView.setFavBtnStatus(true);
		boolean result = BukaUtils.addFavorite(this, mangaId,
				sourceUrl, 0, "", 0,
				BukaUtils.defaultIfEmpty(logoDir, logoUrl), lastUpdateCid,
				lastUpdateTime, null, null, recomMode, 0, true);
		if (!result) {
			headerView.setFavBtnStatus(false);
		} else if (isFirstFavorite) {
			showFavoriteToast(true);
		}
		BukaUtils
				.reportFavEvent(mangaId, 1, favoriteRef, refParam);
	}

	private void applyDetail(MangaInfo2 obj) {
		// Called again on every load or update, so every view state set here is overwritten each
		// time.
		if (downloadStatusBox != null) {
			downloadStatusBox.hideBox();
		}
		String title = obj.name;

		if (topBar != null) {
			// An empty manga name falls back to the manga id as the title.
			if (TextUtils.isEmpty(title)) {
				title = Integer.toString(mangaId);
			}
			topBar.setTitle(title);
		}

		// Read mode 2 hides and disables the download entry on the top bar.
		if (obj.readMode == 2) {
			topBar.getActView().setVisibility(View.GONE);
			topBar.getActView().setEnabled(false);
		} else {
			topBar.getActView().setVisibility(View.VISIBLE);
			topBar.getActView().setEnabled(true);
		}

		int price = obj.discount;
		String priceText = obj.discountText;
		// commentCount keeps the ticket number text so that onTicketUsed can add to it later.
		String commentCountText = commentCount = obj.ticketNumber;
		// discountText wins; otherwise a discount of 0 or more is shown as a number, and a
		// negative one clears the text.
		if (!TextUtils.isEmpty(priceText)) {
			pageText.setText(priceText);
		} else {
			if (price >= 0) {
				pageText.setText(String.valueOf(price));
			} else {
				pageText.setText("");
			}
		}

		if (!TextUtils.isEmpty(commentCountText)) {
			commentText.setText(commentCountText);
		} else {
			commentText.setText("");
		}

		// mangaDetail is only set here, after the header text has been taken from obj; the fields
		// below all come from it.
		mangaDetail = obj;
		openMode = mangaDetail.readMode;
		recomMode = mangaDetail.readMode;
		sourceUrl = mangaDetail.name;
		logoUrl = mangaDetail.logo;
		logoDir = mangaDetail.logoDir;
		lastUpdateCid = mangaDetail.lastUpChapterId;
		lastUpdateTime = mangaDetail.lastUpTime;
		// buildChapterGroups adds to the list, so it must be cleared first.
		chapterGroups.clear();
		FileUtil.showDialogFor(activityContext, mangaDetail);
		headerView.setData(mangaId, mangaDetail);
		int order = AppPrefs.getInstance().getMangaDetailOrder(this);
		// A saved order preference overrides the server's reverse value unless it is -1.
		mangaDetail.reverse = order == -1 ? mangaDetail.reverse : order;
		buildChapterGroups();
		if (chapterGroups.size() > 0) {
			// Clears the highlight that buildChapterGroups may have set before the grid gets the
			// groups.
			for (BookInfo g : chapterGroups) {
				g.highlighted = false;
			}
			chapterGrid.setChapters(
					chapterGroups,
					mangaDetail.vipStatus == 1 && !mangaDetail.superManga,
					mangaDetail.unlockables == null ? 0 : mangaDetail.unlockables.lastChap,
					mangaDetail.reverse, mangaDetail.showChapterIndex);
		}

		chapterItems.clear();
		NameValue[] chapterSources = mangaDetail.mirrors;
		// Each mirror's key and value become a UserBrief name and avatar for the footer.
		if (chapterSources != null && chapterSources.length > 0) {
			int detailSourceCount = chapterSources.length;
			for (int i = 0; i < detailSourceCount; i++) {
				NameValue source = chapterSources[i];
				UserBrief item = new UserBrief();
				item.name = source.key;
				item.avatar = source.value;
				chapterItems.add(item);
			}
		}

		List<Comic> mangaAuthorModels = new ArrayList<Comic>();
		if (mangaDetail.recomMangas != null) {
			Collections.addAll(mangaAuthorModels, mangaDetail.recomMangas);
		}
		footerView.setData(mangaId, mangaAuthorModels, chapterItems);
		// The first detail binds the download service, and its states are then loaded by onResume;
		// later details only reload chapterStates.
		if (serviceLink != null) {
			loadChapterStates();
		} else {
			Intent intent = new Intent(this, ServiceMain.class);
			bindService(intent, serviceLink = new ServiceLink(),
					Context.BIND_AUTO_CREATE);
		}

		MangaLocalList localList = new MangaLocalList();
		if (localList.open(this)) {
			// Marks the latest update as seen in the local list.
			localList.markUpdateRead(mangaId, obj.lastUpChapterId, obj.lastUpTime);
		}
	}

	private BookItem findChapter(int cid) {
		if (chapterGroups == null) {
			return null;
		}
		// Linear search over all groups; returns the first item whose mangaId equals cid, or null.
		for (BookInfo g : chapterGroups) {
			for (BookItem item : g.items) {
				if (item.mangaId == cid) {
					return item;
				}
			}
		}
		return null;
	}

	private int getDownloadState(int cid){
		// Missing entries read as state 0, the same as getChapterState.
		if((chapterStates.get(cid)==null)) return 0;
		else return chapterStates.get(cid);
	}
	
	public int getChapterState(int cid) {
		if (chapterStates != null && chapterStates.get(cid) != null) {
			return chapterStates.get(cid);
		}
		return 0;
	}

	public void onChapterDownloading(int mid, final int cid) {
		// Events for other manga are ignored; the map is written on the UI thread, and the grid is
		// not redrawn here.
		if (this.mangaId != mid) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chapterStates.put(cid, 2);
			}
		});
	}

	public boolean isChapterPaid(int cid) {
		// Needs mangaDetail to be set; a linear scan of the paid ids.
		for (Integer chapter : mangaDetail.paidChapters) {
			if (chapter.intValue() == cid)
				return true;
		}
		return false;
	}

	public void setChapterOrder(int order) {
		if (chapterGroups == null) {
			return;
		}
		if (mangaDetail == null) {
			return;
		}
		// Saves the order under "mangaDetailOrder", then rebuilds the groups from scratch with the
		// new reverse value and clears the highlight, the same way applyDetail does.
		AppPrefs.getInstance().getPrefsEditor(this)
				.putInt("mangaDetailOrder", order).apply();
		chapterGroups.clear();
		mangaDetail.reverse = order;
		buildChapterGroups();
		if (chapterGroups.size() > 0) {
			for (BookInfo g : chapterGroups) {
				g.highlighted = false;
			}
			chapterGrid.setChapters(
					chapterGroups,
					mangaDetail.vipStatus == 1 && !mangaDetail.superManga,
					mangaDetail.unlockables == null ? 0 : mangaDetail.unlockables.lastChap,
					mangaDetail.reverse, mangaDetail.showChapterIndex);
		}
	}

	@Override
	public void onDownloadProgress(int mid, int cid, long total, long current,
			int pages, int count) {
	}

	public void onDownloadCountChanged(int downloading, int selected, int size,
			boolean highQuality) {
		// With nothing selected the tips show and the button offers select all. Otherwise the
		// count and size show, and the button offers clear when selected equals downloading,
		// select all when it does not.
		if (downloading == 0) {
			sizeText.setText(R.string.txt_select_tips);
			updateDownloadButton(1);
		} else {
			updateDownloadSize(downloading, size);
			String sizeString = formatSize(size);
			sizeText.setText(String.format(
					getString(R.string.txt_loading_download), downloading,
					sizeString));
			updateDownloadButton(selected != downloading ? 1 : 2);
		}
		// Buy is enabled only while at least one chapter is counted.
		buyButton.setEnabled(downloading > 0);

	}

	public void updateDownloadCount(int count, int size) {
		updateDownloadSize(count, size);
	}

	public void onChapterClick(int cid) {
		tryOpenChapter(cid);
	}

	@Override
	public void onOrderLoaded(MangaInfo2 obj, boolean flag) {
		// An empty result shows a retry box with id -1 only when no detail has been shown yet;
		// onRetry(-1) then reloads the detail.
		if (obj == null || obj.chapterLinks == null || obj.chapterLinks.length == 0) {
			if (mangaDetail == null && downloadStatusBox != null) {
				downloadStatusBox.showErrorWithRetry(R.string.download_status_empty_tips,
						R.string.download_status_retry, -1);
			}
		} else {
			// The cover URL is compared before and after applyDetail, so the palette only runs
			// when the cover changes; the first load compares against empty fields.
			String oldCoverUrl = BukaUtils.buildThumbUrl(logoDir, logoUrl);
			// An accent already taken from the palette is carried over so that the new detail
			// keeps the current color.
			if (accentColor != 0) {
				obj.accentColor = accentColor;
			}
			applyDetail(obj);
			String newCoverUrl = BukaUtils.buildThumbUrl(logoDir, logoUrl);
			if (newCoverUrl != null && !newCoverUrl.equals(oldCoverUrl)) {
				applyCoverPalette();
			}

			if (mangaDetail != null) {
				refreshChapterList(false, false);
			}
			if (chapterGrid != null) {
				chapterGrid.setChapLoadState(false);
			}
		}
		
		FileUtil.showDialogFor(this,obj);
	}

	@Override
	public void onOrderUpdate(MangaInfo2 obj, boolean flag) {
		applyDetail(obj);
		// If either stored color is missing the palette is worked out again; otherwise the saved
		// colors are applied directly.
		if (BukaUtils.buildThumbUrl(logoDir, logoUrl) != null
				&& (obj.accentColor == 0 || obj.vibrantColor == 0)) {
			applyCoverPalette();
		} else {
			applyThemeColors(obj.accentColor, obj.vibrantColor);
		}
		if (chapterGrid != null) {
			chapterGrid.setChapLoadState(false);
		}
	}

	@Override
	public void onRetry(int mid) {
		// -1 comes from the detail load error; any other id comes from a failed paid-chapter
		// request and retries that request for the same chapter.
		if (mid == -1) {
			loadDetail();
		} else {
			loadPaidChapters(mid);

		}
	}

	@Override
	public void onConfirm() {
		BukaUtils.openWirelessSettings(this);
	}

	@Override
	public void onInsufficient(int type, int cid) {
	}

	@Override
	public void onDownloadStart(int mid, int cid) {

	}

	@Override
	public void onTicketUsed(int mid, int ticket) {
		// Adds the tickets to the shown count, e.g. "12" plus 3 gives "15"; if the text is not a
		// number the count stays unchanged.
		try {
			commentCount = String.valueOf(Integer.parseInt(commentCount) + ticket);
			commentText.setText(commentCount);
		} catch (Exception e) {
		}
	}

	@Override
	public void onFitInsets(int left, int top, int right, int bottom) {
		// Runs only while headerOffset is 0: the inset is added to the top bar height, and
		// headerHeight and scrollRange are recomputed. Example: a 100 px bar, a 60 px inset and a
		// 300 px header give a range of 140 px. A zero inset leaves the method open to run again.
		if (headerOffset == 0) {
			headerOffset = top;
			ViewGroup.LayoutParams layoutParams = topBar.getLayoutParams();
			layoutParams.height = headerHeight + headerOffset;
			topBar.setLayoutParams(layoutParams);
			topBar.setTopSpace(top);

			headerHeight = layoutParams.height;
			scrollRange = fullHeaderHeight - headerHeight;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reader reports new purchases; the paid list is reloaded with -1, so no chapter is
		// opened afterwards.
		if(requestCode == 1003) {
			if(data!=null)
			if (data.getBooleanExtra("has_new_paid_chapter",false)) {
				loadPaidChapters(-1);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves download mode; only then does it close the page, with resultCode when
		// a result was requested.
		if (chapterGrid != null && downloadMode) {
			chapterGrid.resetLoadState();
			setDownloadMode2(false);
		} else if (!returnResult) {
			super.onBackPressed();
		} else {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_manga_common:
			// The common button selects all unlocked chapters in mode 1 and clears the selection
			// in mode 2.
			switch (buttonMode) {
			case 1:
				chapterGrid.selectAllUnlocked();
				break;
			case 2:
				chapterGrid.clearSelection();
				break;
			default:
				break;
			}
			break;
		case R.id.btn_manga_detail_buy:

			// Buy is disabled at once to block repeat taps; every branch below, or the dialog it
			// shows, enables it again.
			buyButton.setEnabled(false);

			if (checkDownloadPrecondition() > 0) {
				buyButton.setEnabled(true);
				return;
			}

			// Only on the default path: free space is divided by 1024 to compare it with the KB
			// selection size, e.g. 52428800 free gives 51200, which is below a 60000 selection, so
			// the dialog shows.
			if (isDefaultStoragePath()
					&& PathConfig.getFreeSpace() / 1024 < chapterGrid
							.getSelTotalSize()) {
				int msgId = R.string.txt_exist_extrenal_file;
				String message = getResources().getString(msgId);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setCancelable(false);

				builder.setPositiveButton(getResources()
						.getString(R.string.btn_ok),
						new MangaDetailDismissListener());
				builder.show();
				buyButton.setEnabled(true);
				return;
			}

			// When both qualities give the same size, the quality choice is skipped and a warning
			// with the total size shows instead; above 102400 a different text is used. Confirming
			// goes straight to the download quality check.
			if ((double) chapterGrid
					.getSelectedSize(qualityValues[0]) / 1024 == (double) chapterGrid
					.getSelectedSize(qualityValues[1]) / 1024) {
				String warnTextFormat = chapterGrid.getSelTotalSize() > 102400 ? getString(R.string.txt_battery_drop_up)
						: getString(R.string.txt_battery_drop);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String message = String.format(warnTextFormat,
						formatSize(chapterGrid.getSelTotalSize()));
				builder.setMessage(message);
				builder.setCancelable(false);

				builder.setPositiveButton(getString(R.string.btn_ok),
						new MangaDetailConfirmListener());
				builder.setNegativeButton(getString(R.string.btn_cancel),
						new MangaDetailCancelEnableListener());
				builder.show();
				return;
			}

			// The dialog is made once and reused; its buttons show the selection size for each
			// entry of qualityValues.
			if (qualityDialog == null) {
				qualityDialog = new QualityDialog(this);
			}
			qualityDialog.show();
			qualityDialog.setCallback(new QualityListener());

			qualityDialog.setTitle(getString(R.string.nh_buy_hint,
					chapterGrid.getSelChapterNum()));

			String originalSize = BukaUtils
					.formatMegaBytes(chapterGrid
							.getSelectedSize(qualityValues[0]));
			String hdSize = BukaUtils
					.formatMegaBytes(chapterGrid
							.getSelectedSize(qualityValues[1]));
			qualityDialog.setMinorButton(getString(R.string.nh_original, originalSize), getString(R.string.nh_original_desc));
			qualityDialog.setMajorButton(getString(R.string.nh_pic, hdSize), getString(R.string.nh_pic_desc));
			qualityDialog.setIconColor(accentColor);
			break;
		// This button opens the ticket fragment for logged-in users; others are sent to login
		// first.
		case R.id.ll_detail2_fav:
			if (mangaDetail == null)
				return;

			if (!UserManager.getInstance().isLoginValid()) {
				startActivity(new Intent(this, ActivityUserLogin.class));
				return;
			}

			// Showing a DialogFragment after the state has been saved throws
			// IllegalStateException, so the tap is ignored then.
			if (getSupportFragmentManager().isStateSaved()) {
				return;
			}

			Bundle tipBundle = new Bundle();
			tipBundle.putInt("mid", mangaId);
			FragmentTipToManga tipFragment = new FragmentTipToManga();
			tipFragment.setArguments(tipBundle);
			tipFragment.show(getSupportFragmentManager(), FragmentTipToManga.TAG);
			break;
		case R.id.ll_detail2_share:
			if (mangaDetail == null)
				return;
			ShareDialog shareDialog = new ShareDialog(this, 63,
					40, Integer.toString(mangaId));
			shareDialog.setShareTitle(getString(R.string.txt_share_title));
			shareDialog.setShareData(sourceUrl, mangaDetail.intro,
					mangaDetail.detailShareUrl, mangaDetail.logo);
			shareDialog.show();
			break;
		case R.id.ll_detail2_comment:
			if (mangaDetail == null)
				return;
			ActivityMangaComment.start(this, mangaId, sourceUrl,
					mangaDetail.commentClosed, mangaDetail.commentTips);
			break;
		default:
			break;
		}
	}

	private class QualityListener implements QualityDialog.ActionCallback {

		@Override
		public void onAction(int id) {
			// Ids outside qualityValues are ignored, and buy stays disabled in that case.
			if (id >= qualityValues.length) {
				return;
			}
			int currentQuality = chapterGrid.getDownQuality();
			// When the quality changes the grid updates its selection size before the download
			// quality check runs.
			if (qualityValues[id] != currentQuality) {
				chapterGrid.setDownloadQuality(qualityValues[id]);
				chapterGrid.updateSelectionSize();
			}
			// Type 0 with cid 0 marks a download request, so onSufficient queues the selected
			// chapters instead of opening one.
			DownloadQualityDialog.showQualityDialog(
					ActivityMangaDetail.this, 0, 0, false,
					ActivityMangaDetail.this);
			buyButton.setEnabled(true);
		}

		@Override
		public void onCancel() {
			buyButton.setEnabled(true);
		}
	}

	@Override
	public void onSufficient(int type, int cid, int quality) {
		// Type 1 is a chapter open started by tryOpenChapter; other types queue the selected
		// downloads.
		if (type == 1) {
			openChapter(cid, quality);
			return;
		}
		if (chapterGrid == null || downloadService == null) {
			return;
		}
		// Queuing downloads adds the manga to favorites without a toast and forces a saved refresh
		// with the init flag set.
		addFavorite(false);
		refreshChapterList(true, true);
		// Selected items are queued group by group (extra, normal, side), each walked from its
		// last item back to its first.
		for (int i = unlockGroup.items.size() - 1; i >= 0; --i) {
			if (chapterGrid.isSelected(unlockGroup.items.get(i).mangaId)) {
				queueDownload(unlockGroup.items.get(i));
			}
		}

		for (int i = downloadGroup.items.size() - 1; i >= 0; --i) {
			if (chapterGrid.isSelected(downloadGroup.items.get(i).mangaId)) {
				queueDownload(downloadGroup.items.get(i));
			}
		}

		for (int i = otherGroup.items.size() - 1; i >= 0; --i) {
			if (chapterGrid.isSelected(otherGroup.items.get(i).mangaId)) {
				queueDownload(otherGroup.items.get(i));
			}
		}

		chapterGrid.resetLoadState();
		setDownloadMode2(false);
		Toast.makeText(this, getString(R.string.txt_toast_download), Toast.LENGTH_LONG).show();
		// Result code 8 is handed back on leave when the caller asked for a result.
		resultCode = 8;
	}

	@Override
	protected void onResume() {
		super.onResume();
		openingChapter = false;
		boolean hasFavorite = false;
		MangaLocalList mangaLocalList = new MangaLocalList();
		if (mangaLocalList.open(this)) {
			// A missing record or one with chapter id 0 leaves lastChapterId at -1, which makes
			// the read button use firstChapterId.
			LastChapterInfo chapterInfo = new LastChapterInfo();
			HistoryRecord record = mangaLocalList.findByMid(mangaId);
			if (record != null && record.chapterId != 0) {
				chapterInfo.lastChapterId = record.chapterId;
				chapterInfo.lastChapterName = record.chapterName;
			}
			this.lastChapterInfo = chapterInfo;
			hasFavorite = BukaUtils.isInLibrary(mangaLocalList, mangaId);
		}
		// States are reloaded each time the page shows, so downloads that finished elsewhere
		// appear.
		loadChapterStates();
		if (chapterGrid != null) {
			chapterGrid.setLastChapter(lastChapterInfo.lastChapterId);
			chapterGrid.notifyDataChanged();
		}

		if (headerView != null) {
			headerView.setReadText(lastChapterInfo.lastChapterId,
					lastChapterInfo.lastChapterName);
			headerView.setFavBtnStatus(hasFavorite);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginSuccessFinishedEvent(EmptyValue3 event) {
		// After a login the paid list is fetched for the new user; -1 means no chapter is opened
		// afterwards.
		if (UserManager.getInstance().isLoginValid()) {
			loadPaidChapters(-1);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVipEvent(Flagged event) {
		if (event.flagged) {
			loadPaidChapters(-1);
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before unbinding so that the service does not call back into a
		// destroyed activity.
		chapterGroups.clear();
		chapterStates.clear();
		EventBus.getDefault().unregister(this);
		if (serviceLink != null) {
			serviceLink.release();
			unbindService(serviceLink);
			serviceLink = null;
		}
		if (payChaptersTask != null) {
			payChaptersTask.cancel(true);
			payChaptersTask = null;
		}
		if (payView != null) {
			payView.resetState();
		}
		if (payDialog != null) {
			payDialog.dismiss();
		}
		// The cover and recommended covers are evicted from Fresco's memory cache when they are
		// present.
		if (mangaDetail != null) {
			if (Fresco.getImagePipeline().isInBitmapMemoryCache(
					Uri.parse(mangaDetail.pic))) {
				Fresco.getImagePipeline().evictFromMemoryCache(
						Uri.parse(mangaDetail.pic));
			}
			if (mangaDetail.recomMangas != null) {
				for (Comic authorMangaModel : mangaDetail.recomMangas) {
					if (Fresco.getImagePipeline().isInBitmapMemoryCache(
							Uri.parse(authorMangaModel.cover))) {
						Fresco.getImagePipeline().evictFromMemoryCache(
								Uri.parse(authorMangaModel.cover));
					}
				}

			}

		}
		super.onDestroy();
	}

	private class ServiceLink implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Caches the binder's data service and registers for download callbacks; a null binder
			// leaves downloadService null.
			ServiceBinder serviceBinder = (ServiceBinder) service;
			if (serviceBinder != null) {
				downloadService = serviceBinder.getDataService();
				((DownloadManager) downloadService).addListener(ActivityMangaDetail.this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			release();
		}

		/**
		 * Removes the listener and clears the reference; calling it again does nothing.
		 */
		public void release() {
			if (downloadService != null) {
				((DownloadManager) downloadService).removeListener(ActivityMangaDetail.this);
				downloadService = null;
			}
		}
	}

	@Override
	public void onLoadStart() {
		if (downloadStatusBox != null) {
			downloadStatusBox.showLoading();
		}
	}

	private class ChapterScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
					.getLayoutManager();
			int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
			if (topBar == null || linearLayoutManager.getItemCount() <= 0) {
				return;
			}

			// Download mode or a scrolled-past header keep the bar opaque. Otherwise alpha is
			// scrolled px / scrollRange, e.g. header top -50 with range 200 gives 0.25.
			float alpha = 1f;
			if (!downloadMode && firstItem <= 0 ) {
				View header = linearLayoutManager.findViewByPosition(0);
				int headerOffset = -header.getTop();
				if (headerOffset < scrollRange) {
					alpha = (headerOffset * 1f) / scrollRange;
				}
			}
			topBar.setBackgroundAlpha(alpha);
		}
	}

	private class TopBarListener implements TopBar.OnTopBarClickListener {
		@Override
		public void onUpClick() {
			// The up button finishes the activity instead of calling super.onBackPressed, with the
			// same download-mode and result handling.
			onBackAction(ActivityMangaDetail.this);
		}

		@Override
		public void onActClick() {
			// Repeated taps are filtered before entering download mode.
			if (!ImageLoader.isRepeatedClick()) {
				setDownloadMode2(true);
			}
		}
	}

	private class HeaderListener implements DetailHeaderView.DetailHeaderClickListener {
		@Override
		public void onRateTouch() {
			new RateMangaDialog(ActivityMangaDetail.this, mangaId).show();
		}

		@Override
		public void onAuthorClick(final String author) {
			Intent intent = new Intent(ActivityMangaDetail.this,
					ActivityAuthor.class);
			intent.putExtra("author", author.trim());
			startActivity(intent);
		}

		@Override
		public void onReadClick() {
			int mChapterId;
			// -1 means there is no history, so the first chapter found by buildChapterGroups is
			// opened.
			if (lastChapterInfo.lastChapterId == -1) {
				mChapterId = firstChapterId;
			} else {
				mChapterId = lastChapterInfo.lastChapterId;
			}
			tryOpenChapter(mChapterId);
		}

		@Override
		public void onFavClick(boolean isFavorite) {
			// A true isFavorite goes through applyFavorite with event type 2, and false adds a
			// favorite with the first-favorite toast.
			if (isFavorite)
				addFavoriteFromHeader(ActivityMangaDetail.this);
			else
				addFavorite(true);
		}

		@Override
		public void onRewardedHelpClick() {
           if(mangaDetail!=null && mangaDetail.adInfo!=null) {
			// The text gets the unlock count, max times count, and max, e.g. count 2 and max 5
			// give 2, 10, 5.
			BukaUtils.showAlert(activityContext,
					getResources().getString(R.string.show_ad_info,
							mangaDetail.adInfo.showAdUnlockCount,
							mangaDetail.adInfo.showAdMax * mangaDetail.adInfo.showAdUnlockCount,
							mangaDetail.adInfo.showAdMax));
			}
		}

		@Override
		public void onLastViewClick() {
			if (!ImageLoader.isRepeatedClick()) {
				if (!UserManager.getInstance().isLoginValid()) {
					Toast.makeText(ActivityMangaDetail.this, R.string.tag_add_login_tip, Toast.LENGTH_SHORT).show();
					ActivityUserLogin.start(ActivityMangaDetail.this);
				}else {
					// The tag fragment gets the stored accent, or colorPrimary when there is no
					// detail or accent.
					int dominantColor = mangaDetail == null || mangaDetail.accentColor==0 ? getResources().getColor(R.color.colorPrimary) : mangaDetail.accentColor;
					Bundle bundle = new Bundle();
					bundle.putInt("tag_mid", mangaId);
					bundle.putInt("tag_accent_color", dominantColor);
					FragmentNewDetailAddTag tag = new FragmentNewDetailAddTag();
					tag.setArguments(bundle);
					tag.show(getSupportFragmentManager(), "tag_fragment");
				}
			}
		}

		@Override
		public void onFreeReadHelpClick() {
			if (mangaDetail != null && mangaDetail.unlockables != null) {
				BukaUtils
						.showAlert(
								activityContext,
								getResources().getString(
										R.string.alert_unlock_duration_txt,
										mangaDetail.unlockables.days));
			}
		}

		@Override
		public void onStatusClick() {
			activityContext.startActivity(new Intent(activityContext,
					ActivityUserLogin.class));
		}
	}

	private void loadPaidChapters(int cid) {
		// Cancels any pending request so that only the newest one applies; a cid above 0 is opened
		// after a successful reload.
		if (payChaptersTask != null) {
			payChaptersTask.cancel(true);
		}
		payChaptersTask = new PayChaptersTask(cid);
		payChaptersTask.executeOnThreadPool(new Void[0]);
	}

	private class PayChaptersTask extends ThreadPoolTask {
		private int chapterId;
		private int userId;
		private String userKey;

		/**
		 * The user id and key are read when the task is built, on the calling thread.
		 */
		public PayChaptersTask(int chapterId) {
			this.chapterId = chapterId;
			userId = UserManager.getInstance().getUser().getUserId();
			userKey = UserManager.getInstance().getUser().getUserKey();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			MangaApi msgApi = new MangaApi();
			ChapterListResult2 result = null;
			int mid = mangaId;
			String requestStr;
			try {
				// The request is a JSON body with the function name, user id, user key and manga
				// id; a JSON error returns null.
				JSONObject postJson = new JSONObject();
				postJson.put("f", "func_getpaychapters");
				postJson.put("userid", userId);
				postJson.put("userkey", userKey);
				postJson.put("mid", mid);
				requestStr = postJson.toString();
			} catch (JSONException e) {
				return result;
			}
			String resultStr = msgApi.postToServer(requestStr);

			if (TextUtils.isEmpty(resultStr)) {
				return null;
			}

			if (TextUtils.isEmpty(resultStr)) {
				return null;
			}
			try {
				JSONObject mangaJson = new JSONObject(resultStr);
				// Server keys are stored in ChapterListResult2 fields with other names: balance
				// goes in pageCount, vip_status in currentIndex (-1 if missing), vip_discount in
				// ratio, and super_manga == 1 in finished.
				result = new ChapterListResult2();
				result.retCode = BukaUtils.optInt(mangaJson, "ret", -1);
				result.msg = BukaUtils.optString(mangaJson, "msg", "");
				BukaUtils.optInt(mangaJson, "userid", 0);
				BukaUtils.optInt(mangaJson, "mid", 0);
				result.pageCount = BukaUtils.optInt(mangaJson, "balance", 0);
				result.currentIndex = BukaUtils.optInt(mangaJson, "vip_status",
						-1);
				result.ratio = BukaUtils.optDouble(mangaJson, "vip_discount",
						0d);
				result.finished = BukaUtils.optInt(mangaJson, "super_manga", 0) == 1;
				// Each pay chapter becomes a PriceInfo with its cid and price, both defaulting to
				// 0.
				if (mangaJson.has("paychapters")) {
					JSONArray chaptersJson = mangaJson
							.getJSONArray("paychapters");
					if (chaptersJson != null && chaptersJson.length() > 0) {
						int count = chaptersJson.length();
						for (int i = 0; i < count; i++) {
							JSONObject chapterJson = chaptersJson
									.getJSONObject(i);
							PriceInfo chapterInfo = new PriceInfo();
							chapterInfo.chapterId = BukaUtils.optInt(chapterJson,
									"cid", 0);
							chapterInfo.price = BukaUtils.optInt(chapterJson,
									"price", 0);
							result.chapters.add(chapterInfo);
						}

					}
				}

				// paid_chapters is used only when it is a JSON array; its ints become chapterIds.
				if (mangaJson.has("paid_chapters")) {
					Object obj = mangaJson.get("paid_chapters");
					if (obj != null && obj instanceof JSONArray) {
						JSONArray chapterIds = (JSONArray) obj;
						for (int i = 0, count = chapterIds.length(); i < count; i++) {
							result.chapterIds.add(chapterIds.getInt(i));
						}
					}
				}
				// The mission object goes into coverUrl (text), chapterCount (ctrltype) and author
				// (ctrlparam).
				JSONObject checkinJson = BukaUtils.optJsonObject(mangaJson,
						"mission_url");
				if (checkinJson != null) {
					result.coverUrl = BukaUtils.optString(checkinJson, "text",
							"");
					result.chapterCount = BukaUtils.optInt(checkinJson,
							"ctrltype", 0);
					result.author = BukaUtils
							.optString(checkinJson, "ctrlparam", "");
				}
				JSONObject unlockableJson = BukaUtils.optJsonObject(mangaJson,
						"unlockables");
				// Unlockables go into range: start holds days_remaining (-1 if missing), end holds
				// last_chap.
				if (unlockableJson != null) {
					result.range = result.new Range();
					result.range.start = BukaUtils.optInt(unlockableJson,
							"days_remaining", -1);
					result.range.end = BukaUtils
							.optInt(unlockableJson, "last_chap", 0);
				}

				result.extraInfo = AdConfig.fromJson(BukaUtils.optJsonObject(
						mangaJson, "show_ad_info"));
			} catch (JSONException e) {
				// Any parse error drops the whole result, which onPostExecute treats as a failure.
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			ChapterListResult2 resultModel = (ChapterListResult2) result;
			super.onPostExecute(resultModel);
			if (downloadStatusBox != null) {
				downloadStatusBox.hideBox();
			}
			// Only ret 0 counts as success: the paid ids are replaced, the grid is marked with
			// them and the VIP state, and the renamed fields are copied back into mangaDetail
			// before the header is redrawn.
			if (resultModel != null && resultModel.retCode == 0) {
				mangaDetail.paidChapters.clear();
				mangaDetail.paidChapters.addAll(resultModel.chapterIds);
				if (resultModel.range != null && chapterGrid != null) {
					chapterGrid.setUnlockFreeCId(resultModel.range.end);
				}
				if (chapterGrid != null) {
					chapterGrid.markChapters(mangaDetail.paidChapters,
							resultModel.currentIndex == 1
									&& !mangaDetail.superManga);
				}
				mangaDetail.balance = resultModel.pageCount;
				mangaDetail.vipStatus = resultModel.currentIndex;
				mangaDetail.superManga = resultModel.finished;
				mangaDetail.vipDiscount = resultModel.ratio;
				mangaDetail.missionText = resultModel.coverUrl;
				mangaDetail.missionCtrlType = resultModel.chapterCount;
				mangaDetail.missionCtrlParam = resultModel.author;
				// The unlock window is updated only when both the detail and the reply have one.
				if (mangaDetail.unlockables != null && resultModel.range != null) {
					mangaDetail.unlockables.daysRemaining = resultModel.range.start;
					mangaDetail.unlockables.lastChap = resultModel.range.end;
				}
				mangaDetail.adInfo = resultModel.extraInfo;
				headerView.setData(mangaId, mangaDetail);

				// A purchase flow passes a real chapter id here, so that chapter is opened once
				// the paid list is current.
				if (chapterId > 0) {
					tryOpenChapter(chapterId);
				}
			} else {
				// The retry id is this task's chapterId, so a failed -1 request makes onRetry
				// reload the whole detail instead.
				if (downloadStatusBox != null) {
					downloadStatusBox.showErrorWithRetry(
							R.string.txt_download_vip_failed, 2131689723,
							chapterId);
				}
			}
			FileUtil.showDialogFor(ActivityMangaDetail.this,resultModel);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (downloadStatusBox != null) {
				downloadStatusBox.showLoading();
			}
		}
	}

	private class PayListener implements ChapterPayLayout.PayForChapterListener {
		@Override
		public void onChapterPaid(int chapterId) {
			// Reloads the paid list and then opens the chapter just bought.
			loadPaidChapters(chapterId);
			if (payDialog != null) {
				payDialog.dismiss();
			}
		}

		@Override
		public void onPayStart() {
			// The dialog cannot be dismissed while a payment is running.
			if (payDialog != null) {
				payDialog.setCancelable(false);
				payDialog.setCanceledOnTouchOutside(false);
			}
		}

		@Override
		public void onPayingChanged(int size) {
			if (payDialog != null) {
				payDialog.setCancelable(true);
				payDialog.setCanceledOnTouchOutside(true);
			}
			// A size of 0 reloads the paid list without opening a chapter.
			if (size == 0) {
				loadPaidChapters(-1);
			}
		}

		@Override
		public void onPayStateChanged(int state) {
			if (state == 1
					&& payDialog != null) {
				payDialog.dismiss();
			}
		}
	}

	private void showPayDialog(int chapterId, int price, int listPrice,
			int vipPrice, int pageCount, int unlockable) {
		// The pay view and the dialog are made once and reused; the chapter order is rebuilt on
		// every call.
		if (payView == null) {
			payView = new ChapterPayLayout(this, true, false);
		}
		payView.setPayForChapterListener(payListener);

		ChapterOrder chapterOrder = new ChapterOrder();
		chapterOrder.mid = mangaId;
		chapterOrder.cid = chapterId;
		chapterOrder.mangaName = sourceUrl;
		chapterOrder.priceBuka = price;
		chapterOrder.priceRmb = vipPrice;
		chapterOrder.originalPriceBuka = pageCount;
		chapterOrder.balance = mangaDetail.balance;
		chapterOrder.vipStatus = mangaDetail.vipStatus;
		chapterOrder.vipDiscount = mangaDetail.vipDiscount;
		chapterOrder.superManga = mangaDetail.superManga;
		chapterOrder.taskText = mangaDetail.missionText;
		chapterOrder.taskCtrlType = mangaDetail.missionCtrlType;
		chapterOrder.taskCtrlParam = mangaDetail.missionCtrlParam;
		// The wait days and unlockable flag are set only when the manga has unlockables.
		if (mangaDetail.unlockables != null) {
			chapterOrder.waitDays = mangaDetail.unlockables.days;
			chapterOrder.unlockable = unlockable == 1;
		}
		BookItem bookItem = findChapter(chapterId);
		if (bookItem != null) {
			// BookItem.coverUrl is used as the chapter name, as in openChapter's history save.
			chapterOrder.chapterName = bookItem.coverUrl;
		}
		payView.bindChapter(chapterOrder, false);

		if (payDialog == null) {
			payDialog = new BaseDialog(this);
			payDialog.setContentView(payView);
			payDialog.setCanceledOnTouchOutside(true);
			payDialog.setCancelable(true);
			// On dismiss the grid is redrawn so that paid marks show.
			payDialog.setOnDismissListener(new MangaDetailDismissRefreshListener());
		}
		payDialog.show();
	}

	private class MangaDetailConfirmListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Confirming the size warning goes on to the download quality check (type 0) and
			// enables buy again.
			DownloadQualityDialog.showQualityDialog(
					ActivityMangaDetail.this, 0, 0, false,
					ActivityMangaDetail.this);
			buyButton.setEnabled(true);
		}
	}

	class LastChapterInfo {
		/**
		 * -1 means no reading history; onResume replaces the whole object each time.
		 */
		public int lastChapterId = -1;
		public String lastChapterName = "";
	}

	private void addFavoriteFromHeader(ActivityMangaDetail activity) {
		// On success the header button is set to the opposite of the result and the toast shows;
		// the event is reported with type 2 either way.
		boolean result = BukaUtils.applyFavorite(activity, mangaId, true);
		if (result) {
			headerView.setFavBtnStatus(!result);
			showFavoriteToast(false);
		}
		BukaUtils
				.reportFavEvent(mangaId, 2, favoriteRef, refParam);
	}

	private static void onBackAction(ActivityMangaDetail activity) {
		// Same order as onBackPressed: leave download mode first, then finish, with resultCode
		// when a result was requested.
		if (activity.chapterGrid != null && activity.downloadMode) {
			activity.chapterGrid.resetLoadState();
			activity.setDownloadMode2(false);
		} else if (!activity.returnResult) {
			activity.finish();
		} else {
			activity.setResult(activity.resultCode);
			activity.finish();
		}
	}

	private class MangaDetailCancelEnableListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			buyButton.setEnabled(true);
		}
	}

	@Override
	public void onDownloadFinish(int mid, final int cid, final int status) {
		if (mid != mangaId) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only status 0 marks the chapter as downloaded (3) and redraws the grid; other
				// statuses change nothing.
				if (status == 0) {
					if (chapterStates != null) {
						chapterStates.put(cid, 3);
					}
					if (chapterGrid != null) {
						chapterGrid.notifyDataChanged();
					}
				}
			}
		});
	}

	private class MangaDetailDismissListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes the low-space dialog and enables buy again.
			dialog.cancel();
			buyButton.setEnabled(true);
		}

	}

	private class MangaDetailDismissRefreshListener implements
			DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (chapterGrid != null) {
				chapterGrid.notifyDataChanged();
			}
		}

	}

}
