/*
 * Shows the detail page of an animated title: a header with name, author, rating, description and
 * counts, a grouped chapter grid, and a video player fragment docked above the grid. onCreate
 * wires the views and starts a ChapterOrderLoader, whose callbacks feed bindDetail, which rebuilds
 * chapterGroups, and then start the player for currentChapterId. The player calls back through
 * PlayerHost: getVideoInfo resolves a chapter to a stream URL and resume position,
 * saveWatchProgress and onVideoStarted write local history, and onFullScreenChanged resizes the
 * container and locks orientation. Progress is held in milliseconds in playProgress and stored as
 * whole seconds shifted into the upper 16 bits of the history clipId.
 */
package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.BookInfo;
import cn.elvetro.manga.logic.BookItem;
import cn.elvetro.manga.logic.ChapterOrderLoader;
import cn.elvetro.manga.logic.ChapterOrderLoader2;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaInfo2;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.NameValue;
import cn.elvetro.manga.logic.ResourceList;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.TaskInfo;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.dialog.RateMangaDialog;
import cn.elvetro.manga.md.dialog.ShareDialog;
import cn.elvetro.manga.md.fragment.FragmentVideoPlayer;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.md.widget.PTRAnimatedMangaDetailGrid;
import cn.elvetro.manga.ui.ActivityDeliverDetail;
import cn.elvetro.manga.ui.ActivityMangaComment;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import cn.elvetro.manga.ui.ViewDetailGrid;
import cn.elvetro.manga.ui.ViewDetailLinkMore;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import app.support2.DocumentUtils;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.util.BukaUtils;
import ui.ActivityLauncher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

/**
 * 动画详情页面
 * 播放进度以秒为单位存放在历史记录 clipId 的高16位中，播放器使用毫秒。
 */
public class ActivityAnimatedManga extends BukaTranslucentFragmentActivity implements View.OnClickListener,
		ChapterOrderLoader.ChapterOrderListener, ViewDetailGrid.GridListener, PullToRefreshBase.OnRefreshListener2,
		FragmentVideoPlayer.PlayerHost, ViewDownloadStatusBox.OnStatusBoxButtonListener {

	/**
	 * True while the player is fullscreen; only onFullScreenChanged sets it, and back handling and
	 * window focus changes read it.
	 */
	private boolean isFullscreen;
	int mangaId; // 漫画唯一标识符
	/**
	 * Referral type and parameter from the launching intent, sent with the detail stats event and
	 * with every favorite add or remove report.
	 */
	private int refType;
	private String refParam;

	private String mangaName; // 漫画名称
	private String coverUrl; // 封面，用作播放器占位图
	private int lastChapterId; // 最后一话
	private int mangaStatus;
	private String mangaSubtitle; // 副标题
	private int mangaCategory; // 即 readMode

	private String mangaCover; // 用于分享
	private String mangaAuthor;
	private String updateTime; // 用于分享
	/**
	 * Copied from the detail's commentClosed value and passed on to the comment screen when the
	 * discount view is tapped.
	 */
	private boolean canDownload; // 评论关闭标识
	private String shareUrl;

	/**
	 * Chapter groups built by bindDetail in display order; getVideoInfo searches them to check
	 * that a requested chapter is listed.
	 */
	private ArrayList<BookInfo> chapterGroups = new ArrayList<>();
	// 播放进度（毫秒）
	private int playProgress = 0;
	/**
	 * Chapter for which a count report thread was last started, so restarting the same chapter
	 * does not report it again.
	 */
	private int lastRequestedChapter = 0;
	/**
	 * Set once a loader update has started the player or a video has started, so onOrderLoaded
	 * does not create the player a second time.
	 */
	private boolean chapterLoaded = false;

	private LinearLayout headerView; // 简介头
	private ViewDetailLinkMore footerView; // 底部链接

	private ViewDetailGrid chapterGrid;
	private TextView nameView; // 标题
	private TextView authorView; // 作者
	private TextView introView;
	TextView descView;
	LinearLayout expandButton;
	private ImageView expandIcon;
	private TextView discountView;
	private TextView chapterCountView;
	private TextView ratingText;
	private RatingBar ratingBar;
	private Button favoriteButton;
	private ViewDownloadStatusBox downloadBox; // 下载状态框

	private FrameLayout playerContainer;
	/**
	 * Computed once in onCreate from the screen width at a 9:16 ratio, and restored to the
	 * container when leaving fullscreen.
	 */
	private int playerHeight; // 非全屏状态下的播放器高度

	private FragmentVideoPlayer videoPlayer;
	private MangaLocalList readHistory; // 本地阅读记录处理器
	/**
	 * Chapter shown and played; 0 means none chosen yet, in which case playVideo and
	 * updateLastChapter fall back to lastChapterId.
	 */
	private int currentChapterId; // 当前播放章节ID

	private OrientationListener orientationListener;
	/**
	 * Only one loader runs at a time; loadDetail cancels an unfinished one before starting
	 * another.
	 */
	private ChapterOrderLoader loadTask;
	private ChapterOrderLoader2 chapterIndex;
	private boolean isFavorited;
	/**
	 * Counts onVideoStarted calls for this activity instance; only the first one writes the
	 * history record.
	 */
	private int loadCount; // 播放开始次数
	/**
	 * Chapter last passed to the grid's last-chapter marker, used to skip redundant adapter
	 * refreshes.
	 */
	private int shownLastChapter; // 目录中已标记的章节
	boolean descExpanded;
	int maxPlayedChapter;
	boolean pendingLoad;

	/**
	 * Launches this screen; the extras "mid", "ref" and "ref_param" are the ones onCreate reads
	 * back.
	 */
	public static void start2(Context context, int mid, int ref, String refParam) {
		Intent intent = ActivityLauncher.newIntent(context, ActivityAnimatedManga.class, "mid", mid);
		intent.putExtra("ref", ref);
		intent.putExtra("ref_param", refParam);
		context.startActivity(intent);
	}

	/**
	 * 跳转到可播放的视频
	 */
	public void onChapterClicked(int chapterId) {
		// 点击即播放
		playVideo(chapterId, true);
	}

	/**
	 * Wraps the base context so that a request for the "audio" system service is answered by the
	 * application context, while every other service lookup goes through the normal base context.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new ContextWrapper(newBase) {
			@Override
			public Object getSystemService(String name) {
				// 音频服务从 Application Context 获取
				if ("audio".equals(name)) {
					return getApplicationContext().getSystemService(name);
				}
				return super.getSystemService(name);
			}
		});
	}

	/**
	 * Copies a loaded detail into fields and header views and regroups its chapter links for the
	 * grid. Returns without touching anything when the detail is null or has no chapter links, so
	 * an empty result never clears a list already shown. pageOnly skips the footer mirror links;
	 * isLocal also saves the chapter order through MangaInfo2.
	 */
	private void bindDetail(MangaInfo2 o, boolean isLocal, boolean pageOnly) {
		if (o == null) {
			return;
		}
		MangaInfo2.ChapterLink[] chapterLinks = o.chapterLinks;
		if (chapterLinks == null || chapterLinks.length == 0) {
			return;
		}
		mangaName = o.name;
		coverUrl = o.pic;
		mangaStatus = o.lastUpChapterId;
		mangaSubtitle = o.lastUpTimeEx;
		mangaCategory = o.readMode;
		mangaCover = o.intro;
		mangaAuthor = o.detailShareUrl;
		updateTime = o.logo;
		canDownload = o.commentClosed;
		shareUrl = o.commentTips;

		nameView.setText(mangaName);
		authorView.setText(o.author);
		if (!TextUtils.isEmpty(o.playCountText)) {
			this.introView.setText(o.playCountText);
		}
		// The rate is divided by 20 onto the bar's scale, e.g. a rate of 90 gives 4.5.
		float rating = (float) o.rate / 20f;
		ratingBar.setRating(rating);
		ratingText.setText(getString(R.string.view_detail_rating_value, BukaUtils.formatDouble(rating)));

		descView.setText(o.intro);

		if (o.deliverCount > 0) {
			chapterCountView.setText(getString(R.string.view_chapter_count_exact, o.deliverCount));
		} else {
			chapterCountView.setText(R.string.view_chapter_count);
		}
		// A non-empty discount text wins; otherwise a positive discount number is formatted, and
		// zero or less shows the delivered label.
		if (!TextUtils.isEmpty(o.discountText)) {
			discountView.setText(getString(R.string.cart_price_only, o.discountText));
		} else {
			int val5Percent = o.discount;
			if (val5Percent > 0) {
				discountView.setText(getString(R.string.view_chapter_discount, val5Percent));
			} else {
				discountView.setText(R.string.delivered);
			}
		}

		if (chapterLinks != null && chapterLinks.length != 0) {
			// Cleared before regrouping so a second callback (early update, then full load)
			// replaces rather than appends groups.
			chapterGroups.clear();
			BookInfo bookInfo1 = new BookInfo(getString(R.string.view_detail_tab_title));
			BookInfo bookInfo2 = new BookInfo(getString(R.string.view_detail_season2_newest_update));
			BookInfo bookInfo3 = new BookInfo(getString(R.string.view_detail_passed_title));
			for (int i = 0; i < chapterLinks.length; i++) {
				MangaInfo2.ChapterLink chapterLink = chapterLinks[i];
				String chapterTitle;
				String code;
				// A chapter with a title uses it as both display title and code; an untitled one
				// shows its index, wrapped in the chapter_index_only string when type is 2, and
				// gets its code from formatFuncCode.
				if (!chapterLink.title.equals("")) {
					chapterTitle = chapterLink.title;
					code = chapterTitle;
				} else {
					if (chapterLink.type + 1 == 3) {
						chapterTitle = getString(R.string.chapter_index_only, chapterLink.index);
					} else {
						chapterTitle = String.format("%s", chapterLink.index);
					}
					code = BukaUtils.formatFuncCode(this, chapterLink.chapterId);
				}
				BookItem item = new BookItem(chapterLink.chapterId, chapterLink.index, chapterLink.title, code,
						chapterTitle, chapterLink.type, chapterLink.resSizes, chapterLink.resSupport,
						chapterLink.price, chapterLink.reducedPrice);
				// Type 0 goes to the first group, type 1 to the second, and any other type to the
				// third.
				int type = chapterLink.type + 1;
				if (type == 1) {
					bookInfo1.chapterList.add(item);
				} else if (type == 2) {
					bookInfo2.chapterList.add(item);
				} else {
					bookInfo3.chapterList.add(item);
				}
			}

			// Empty groups are left out, so the grid shows one, two or three groups, always in
			// this fixed order.
			if (bookInfo1.chapterList.size() > 0) {
				chapterGroups.add(bookInfo1);
			}
			if (bookInfo2.chapterList.size() > 0) {
				if (bookInfo1.chapterList.size() > 0) {
					ArrayList<BookItem> chapterList1 = bookInfo1.chapterList;
					// The second group's caption is filled from the last first-group chapter's id
					// minus one, e.g. 120 gives 119.
					int chapterId = chapterList1.get(chapterList1.size() - 1).chapterId - 1;
					bookInfo2.author = String.format(getString(R.string.view_detail_author_only), chapterId);
				}
				chapterGroups.add(bookInfo2);
			}
			if (bookInfo3.chapterList.size() > 0) {
				chapterGroups.add(bookInfo3);
			}
			// The subtitle caption and the selected flag go only to the first non-empty group.
			if (!TextUtils.isEmpty(mangaSubtitle)) {
				if (bookInfo1.chapterList.size() > 0) {
					bookInfo1.author = String.format(getString(R.string.mine_sub_title_tip), mangaSubtitle);
					bookInfo1.isSelected = true;
				} else if (bookInfo2.chapterList.size() > 0) {
					bookInfo2.author = String.format(getString(R.string.mine_sub_title_tip), mangaSubtitle);
					bookInfo2.isSelected = true;
				} else if (bookInfo3.chapterList.size() > 0) {
					bookInfo3.author = String.format(getString(R.string.mine_sub_title_tip), mangaSubtitle);
					bookInfo3.isSelected = true;
				}
			}

			// lastChapterId is the mangaId field of the last item in the second group, or else in
			// the first group; if that leaves 0, the last link's chapterId is used. Example: only
			// third-group chapters with ids 5 and 9 give 9.
			lastChapterId = 0;
			if (!bookInfo2.chapterList.isEmpty()) {
				lastChapterId = bookInfo2.chapterList.get(bookInfo2.chapterList.size() - 1).mangaId;
			} else if (!bookInfo1.chapterList.isEmpty()) {
				lastChapterId = bookInfo1.chapterList.get(bookInfo1.chapterList.size() - 1).mangaId;
			}
			if (lastChapterId == 0) {
				lastChapterId = chapterLinks[chapterLinks.length - 1].chapterId;
			}
		}

		chapterGrid.setDataSource(chapterGroups);
		chapterGrid.expandAllGroups();
		chapterGrid.refreshAdapter();

		// Footer mirror links are set only on the full load, not on the page-only update.
		if (!pageOnly) {
			NameValue[] cartoonLists = o.mirrors;
			if (cartoonLists != null && cartoonLists.length != 0) {
				ArrayList newList = new ArrayList<>();
				Collections.addAll(newList, cartoonLists);
				footerView.setLinks(mangaId, newList);
			}
		}
		if (isLocal) {
			MangaInfo2.saveChapterOrder(mangaId, false, o);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DocumentUtils.initStatusBar(this);
		setContentView(R.layout.activity_animated_manga);

		setStatusBarTranslucent(true);
		setFullScreenFlag(false);

		// 动漫统计事件上报
		mangaId = getIntent().getIntExtra("mid", 0);
		// A missing "ref_param" extra becomes an empty string so the stats event and favorite
		// reports get a string rather than null.
		refType = getIntent().getIntExtra("ref", 0);
		if (getIntent().hasExtra("ref_param")) {
			refParam = getIntent().getStringExtra("ref_param");
		} else {
			refParam = "";
		}
		ArrayList<NamedValue> params = new ArrayList<>();
		params.add(new KeyValuePair("ref", Integer.toString(refType)));
		params.add(new KeyValuePair("ref_param", refParam));
		params.add(new KeyValuePair("mid", Integer.toString(mangaId)));
		StatsReporter.getInstance().addEvent("detail", params, 0);

		// 历史记录处理器
		MangaLocalList mangaLocalList = new MangaLocalList();
		// 未上传的历史记录在登录状态下同步至远程
		if(mangaLocalList.open(this)) {
			// A local record flagged hasUpdate is synced before the page loads, and is also queued
			// for the remote history when a user is logged in, with its chapter and clipId as
			// stored.
			MangaHistoryDao.HistoryRecord record = mangaLocalList.getByMid(mangaId);
			if(record != null && record.hasUpdate) {
				BukaUtils.syncFavoriteItem(mangaId, mangaLocalList, 1);
				if(UserManager.getInstance().isLoginValid()) {
					HistorySyncManager.getInstance().addRecord(UserManager.getInstance().getUser().getUserId(), mangaId,
							record.chapterId, record.clipId, 1);
				}
			}
		}

		// PullToRefreshGridView
		footerView = new ViewDetailLinkMore(this);

		// The grid sits inside a pull-to-refresh wrapper; the header and footer are added before
		// setup and the grid listener below.
		PTRAnimatedMangaDetailGrid pullToRefreshGrid = (PTRAnimatedMangaDetailGrid) findViewById(R.id.view_detail_refresh);
		pullToRefreshGrid.setOnRefreshListener(this);
		chapterGrid = (ViewDetailGrid) pullToRefreshGrid.getRefreshableView();

		// headerView
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_animated_manga_detail_header,
				chapterGrid, false);
		// 以下各 View 引用，便于后续绑定
		nameView = (TextView) headerView.findViewById(com.huawei.android.hms.base.R.id.name);
		authorView = (TextView) headerView.findViewById(R.id.author);
		introView = headerView.findViewById(R.id.intro);
		((RelativeLayout) headerView.findViewById(R.id.rating)).setOnClickListener(this);
		ratingBar = headerView.findViewById(R.id.rating_1);
		ratingText = headerView.findViewById(R.id.text_score);
		favoriteButton = headerView.findViewById(R.id.favorite);
		favoriteButton.setOnClickListener(this);

		// 摘要展开收起
		descView = (TextView) headerView.findViewById(R.id.desc);
		expandButton = headerView.findViewById(R.id.expand_button);
		expandButton.setOnClickListener(this);
		expandIcon = headerView.findViewById(R.id.expand_icon);

		((TextView) headerView.findViewById(R.id.share)).setOnClickListener(this);
		chapterCountView = (TextView) headerView.findViewById(R.id.chapter_count);
		chapterCountView.setOnClickListener(this);
		discountView = (TextView) headerView.findViewById(R.id.discount);
		discountView.setOnClickListener(this);

		// Add Header and Footer
		chapterGrid.addHeaderView(headerView);
		chapterGrid.addFooterView(footerView);

		// Setup
		chapterGrid.setup();

		// Global Listener
		chapterGrid.setIViewDetailGrid(this);

		// Video Player，高宽比 9:16
		playerHeight = (int) ((float) getResources().getDisplayMetrics().widthPixels * 9.0f / 16.0f);
		// Example: a 1080-pixel-wide screen gives a player height of 1080 * 9 / 16 = 607 after
		// truncation.
		playerContainer = (FrameLayout) findViewById(R.id.player_container);
		playerContainer.getLayoutParams().height = playerHeight;
		playerContainer.requestLayout();

		downloadBox = (ViewDownloadStatusBox) findViewById(R.id.download_status_box);
		downloadBox.setIDownloadStatusBoxBtn(this);

		orientationListener = new OrientationListener(this);
		// This history handle stays open for the activity's life and serves onResume,
		// getVideoInfo, saveWatchProgress and onVideoStarted.
		readHistory = new MangaLocalList();
		readHistory.open(this);

		// After recreation the player fragment is found again by the "tag" tag that playVideo uses
		// when adding it.
		if (savedInstanceState != null) {
			videoPlayer = (FragmentVideoPlayer) getSupportFragmentManager().findFragmentByTag("tag");
		}

		// Must exist before loadDetail, since loader callbacks start playback and the player then
		// asks getVideoInfo, which loads chapters through it.
		chapterIndex = new ChapterOrderLoader2(mangaId);
		loadDetail();
	}

	/**
	 * Packs a player answer into a TaskInfo: taskId holds the result code, taskType the chapter
	 * id, taskName the URL, taskPath the display name, taskState the start position in
	 * milliseconds and taskMessage the cover URL. Codes used here are 0 for a playable chapter, 1
	 * for an invalid id or failed chapter load, and 2 when there is no earlier chapter.
	 */
	private TaskInfo buildPlayInfo(int errorCode, int playId, String url, String name, int progress, String message) {
		TaskInfo result = new TaskInfo();
		result.taskId = errorCode;
		result.taskType = playId;
		result.taskName = url;
		result.taskPath = name;
		result.taskState = progress;
		result.taskMessage = message;
		return result;
	}

	/**
	 * 播放指定编号的视频
	 *
	 * @param vid
	 *            视频编号
	 */
	private void playVideo(int vid, boolean autoPlay) {
		// currentChapterId and the grid marker keep the requested id, even 0, before vid is
		// replaced by lastChapterId for the player arguments.
		currentChapterId = vid;
		updateLastChapter(vid);
		if (vid <= 0) {
			vid = lastChapterId;
		}
		String vname = BukaUtils.formatFuncCode(this, vid);
		// An existing player is removed before a new one is added to the same container, so one
		// player fragment is attached at a time; both transactions allow state loss, so they do
		// not throw after state is saved.
		if (videoPlayer != null) {
			getSupportFragmentManager().beginTransaction().remove(videoPlayer).commitAllowingStateLoss();
		}
		String coverImageUrl = coverUrl;
		videoPlayer = new FragmentVideoPlayer();
		Bundle arguments = new Bundle();
		arguments.putInt("video_id", vid);
		arguments.putString("video_name", vname);
		arguments.putString("place_holder_image_url", coverImageUrl);
		arguments.putBoolean("auto_play", autoPlay);
		videoPlayer.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().add(R.id.player_container, videoPlayer, "tag")
				.commitAllowingStateLoss();
	}

	/**
	 * 加载详情数据
	 */
	private void loadDetail() {
		// Cancelling with interrupt keeps a stale loader's results from reaching the callbacks.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = new ChapterOrderLoader(mangaId, this);
		loadTask.executeOnThreadPool(new Void[0]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		orientationListener.disable();
		// The loader is cancelled on destroy so its callbacks do not touch views of a finished
		// activity.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isFavorited && UserManager.getInstance().isLoginValid()) {
			// Progress is reduced to whole seconds and shifted into the upper 16 bits, e.g. 95,500
			// ms becomes 95 seconds and a clipId of 95 << 16 = 6,225,920; restoring gives 95,000
			// ms. This remote record is queued only when the title is favorited and the login is
			// valid.
			int clipId = playProgress / 1000;
			HistorySyncManager.getInstance().addRecord(UserManager.getInstance().getUser().getUserId(), mangaId, currentChapterId, clipId << 16, 1);
		}
	}

	/**
	 * Pull-down never reloads; it asks the player to go fullscreen if it is windowed and completes
	 * the refresh at once so the indicator closes.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if (videoPlayer != null) {
			videoPlayer.toggleFullScreenIfWindowed();
		}
		refreshView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	/**
	 * Early loader callback: binds the chapter list without footer links, creates the player
	 * without auto-play and marks chapters as loaded so the later full load does not start it
	 * again.
	 */
	@Override
	public void onOrderUpdate(MangaInfo2 detail, boolean isLocal) {
		downloadBox.hideBox();
		bindDetail(detail, isLocal, true);
		playVideo(currentChapterId, false);
		chapterLoaded = true;
		chapterGrid.setChapLoadState(true);
	}

	@Override
	public void onLoadStart() {
		downloadBox.showLoading();
	}

	@Override
	public void onOrderLoaded(MangaInfo2 detail, boolean isLocal) {
		downloadBox.hideBox();
		// A failed or empty load shows the retry box only when no chapters are displayed yet;
		// otherwise the earlier list stays visible.
		if (detail == null || detail.chapterLinks == null || detail.chapterLinks.length == 0) {
			// 加载失败逻辑
			if(chapterGroups.isEmpty()) {
				// 目录为空时才显示错误
				downloadBox.showErrorWithRetry(R.string.load_fail, R.string.common_retry_button, 0);
			}
		} else {
			// 加载成功逻辑
			bindDetail(detail, isLocal, false);
			// Re-marking after bindDetail lets a currentChapterId of 0 resolve to the freshly
			// computed lastChapterId.
			updateLastChapter(currentChapterId);
			if (!chapterLoaded) {
				playVideo(currentChapterId, false);
			}
		}
		// Load state is cleared on both success and failure.
		chapterGrid.setChapLoadState(false);
		FileUtil.showDialogFor(this, detail);
	}

	@Override
	public void onRetry(int type) {
		// Retry from the error box simply restarts the loader.
		loadDetail();
	}

	/**
	 * While fullscreen, back only returns the player to windowed mode; the activity finishes on
	 * back only from windowed mode.
	 */
	@Override
	public void onBackPressed() {
		if (isFullscreen) {
			if (videoPlayer != null) {
				videoPlayer.toggleWindowedIfFullScreen();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPlayerDismissed() {
		finish();
	}

	/**
	 * Answers the player's request for the following video with the previous chapter id from
	 * chapterIndex; at the first chapter it returns result code 2 with no URL.
	 */
	@Override
	public TaskInfo getNextVideoInfo(int mangaId) {
		TaskInfo result = null;
		if (chapterIndex.isFirstChapter(mangaId)) {
			result = buildPlayInfo(2, 0, "", "", 0, "");
		} else {
			result = getVideoInfo(chapterIndex.getPrevChapterId(mangaId));
		}
		return result;
	}

	@Override
	public TaskInfo getVideoInfo(int mangaId) {
		// Ids of 0 or less return code 1 without searching.
		if (mangaId <= 0) {
			return buildPlayInfo(1, 0, "", "", 0, "");
		}
		// Returns null when the chapter is in no displayed group, so only chapters listed in the
		// grid resolve to a stream.
		BookItem listItem = null;
		// 遍历所选章节
		out: for (BookInfo book : chapterGroups) {
			for (BookItem item : book.chapterList) {
				if (item.mangaId == mangaId) {
					listItem = item;
					break out;
				}
			}
		}
		if (listItem != null) {
			String videoUrl = null;
			// Chapter resources come from chapterIndex; a non-zero status or missing detail
			// returns code 1.
			ChapterOrderLoader2.ChapterResult chapterResult = chapterIndex.loadChapter(mangaId);
			int rateType = AppPrefs.getInstance().getDefaultQuality(this);
			if (chapterResult.status == 0 && chapterResult.detail != null) {
				// The resume position applies only if local history points at this same chapter;
				// any other chapter starts at 0. Example: a stored clipId of 6,225,920 gives 95
				// seconds, so 95,000 ms.
				MangaHistoryDao.HistoryRecord record = readHistory.findByMid(this.mangaId);
				if (record != null && record.chapterId == mangaId) {
					// 上次播放的章节，从记录的高16位（秒）恢复播放进度
					playProgress = (record.clipId >> 16) * 1000;
				} else {
					playProgress = 0;
				}
				ResourceList resourceList = chapterResult.detail;
				if (resourceList.urls != null) {
					// A screen whose shorter side exceeds 1000 pixels counts as large. The default
					// quality preference and this size pick one of four orders in which stream
					// types 0, 1 and 2 are tried; the first type present in urls is used.
					boolean isHD = Math.min(ScreenUtil.getDisplayHeight(this), ScreenUtil.getDisplayWidth(this)) > 1000;
					int[] streamTypes;
					if (rateType == 0) {
						if (isHD) {
							streamTypes = new int[] { 2, 1, 0 };
						} else {
							streamTypes = new int[] { 1, 2, 0 };
						}
					} else {
						if (isHD) {
							streamTypes = new int[] { 1, 0, 2 };
						} else {
							streamTypes = new int[] { 0, 1, 2 };
						}
					}
					ResourceList.ResourceEntry entryHd = null;
					for (int streamType : streamTypes) {
						entryHd = resourceList.urls.get(streamType);
						if (entryHd != null) {
							break;
						}
					}
					if (entryHd != null) {
						if (entryHd.url != null && entryHd.url.length() > 0) {
							videoUrl = entryHd.url;
						} else if(entryHd.file != null && resourceList.files != null && !resourceList.files.isEmpty()) {
							videoUrl = String.format("%s/%s", resourceList.files.get(0), entryHd.file)
									.replaceAll("/+", "/").replaceFirst(":/", "://");
						}
					}
				}
				return buildPlayInfo(0, mangaId, videoUrl, BukaUtils.formatFuncCode(this, mangaId), playProgress, coverUrl);

			} else {
				return buildPlayInfo(1, 0, "", "", 0, "");
			}
		}
		return null;
	}

	/**
	 * Called by the player with the chapter (parameter mangaId) and a position in milliseconds; an
	 * unchanged position returns early. The history write runs off the main thread on a new
	 * single-thread executor, storing seconds in the upper 16 bits of clipId and then syncing the
	 * favorite entry.
	 */
	@Override
	public void saveWatchProgress(final int mangaId, final int position) {
		if (playProgress == position) {
			return;
		}
		playProgress = position;
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				int clipId = position / 1000; // 转秒
				// 当前章节 当前播放进度
				readHistory.updateReadProgress(ActivityAnimatedManga.this.mangaId, mangaId, clipId << 16, BukaUtils.formatFuncCode(ActivityAnimatedManga.this, mangaId));
				BukaUtils.syncFavoriteItem(ActivityAnimatedManga.this.mangaId, readHistory, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.favorite:
				if (isFavorited) {
					// 取消收藏
					boolean removed = BukaUtils.applyFavorite(this, mangaId, true);
					if (removed) {
						showFavoriteToast(false);
						setFavoriteState(false);
					}
					BukaUtils.reportFavEvent(mangaId, 2, refType, refParam);
				} else {
					// 添加收藏
					boolean added = BukaUtils.addFavorite(this, mangaId, mangaName, 0, "", 0, coverUrl, mangaStatus, mangaSubtitle, null, null, mangaCategory, 1, true);
					if (added) {
						showFavoriteToast(true);
                        setFavoriteState(true);
					}
					BukaUtils.reportFavEvent(mangaId, 1, refType, refParam);
				}
				break;
			case R.id.share:
				ShareDialog shareDialog = new ShareDialog(this, 63, 41,
						Integer.toString(mangaId));
				// 设置分享标题
				shareDialog.setShareTitle(getString(R.string.view_detail_share_desc));
				// 设置分享内容
				shareDialog.setShareData(mangaName, mangaCover, mangaAuthor, updateTime);
				shareDialog.show();
				break;
			case R.id.rating:
				RateMangaDialog rateDialog = new RateMangaDialog(this, mangaId);
				rateDialog.show();
				break;
			case R.id.discount:
				ActivityMangaComment.start(this, mangaId, mangaName, canDownload, shareUrl);
				break;
			case R.id.expand_button: {
				// The current height is read before the line limit changes so the pre-draw
				// listener receives the starting height; collapsed shows 2 lines, expanded has no
				// limit.
				int oldHeight = descView.getHeight();
				ViewTreeObserver observer = descView.getViewTreeObserver();
				observer.addOnPreDrawListener(new AnimatedMangaPreDrawListener(this, oldHeight));
				descExpanded = !descExpanded;
				descView.setMaxLines(descExpanded ? Integer.MAX_VALUE : 2);
				expandIcon.setImageResource(descExpanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
				break;
			}
			case R.id.chapter_count: {
				int mangaId = this.mangaId;
				String mangaName = this.mangaName;
				Intent intent = new Intent(this, ActivityDeliverDetail.class);
				intent.putExtra("key_manga_id", mangaId);
				intent.putExtra("key_manga_name", mangaName);
				startActivity(intent);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Keeps isFavorited and the button label in step; onClick uses isFavorited to choose between
	 * removing and adding.
	 */
	private void setFavoriteState(boolean isFavorite) {
		isFavorited = isFavorite;
		favoriteButton.setText(isFavorite ? R.string.view_detail_favorite_button_on
				: R.string.view_detail_favorite_button);
	}

	private void showFavoriteToast(boolean isFavorite) {
		Toast.makeText(this, getString(isFavorite ? R.string.view_detail_favorite_desc_simple
				: R.string.view_detail_cancel_favorite_desc_simple), Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads the favorite state and the last played chapter and position from local history on each
	 * resume, so the button and the grid marker reflect changes made on other screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean isFavorite = false;
		if (readHistory.open(this)) {
			isFavorite = BukaUtils.isInLibrary(readHistory, mangaId);
			// 阅读记录
			MangaHistoryDao.HistoryRecord record = readHistory.findByMid(mangaId);
			if (record != null) {
				currentChapterId = record.chapterId;
				int clipId = record.clipId >> 16; // 高16位，即播放进度（秒）
				playProgress = 1000 * clipId; // 转毫秒
			}
		}
		setFavoriteState(isFavorite);
		updateLastChapter(currentChapterId);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reapplies system UI flags whenever focus changes, matching the fullscreen state: on API 19
	 * and later immersive mode hides status and navigation bars, earlier versions use fullscreen
	 * with low profile. Windowed mode lays out under the status bar on 19 and later, or uses plain
	 * visible flags before.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int versionCode = Build.VERSION.SDK_INT;
		super.onWindowFocusChanged(hasFocus);
		if (isFullscreen) {
			if (versionCode >= 19) {
				int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
				getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			} else {
				int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE;
				getWindow().getDecorView().setSystemUiVisibility(flags);
			}
		} else {
			if (versionCode >= 19) {
				getWindow()
						.getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}

	/**
	 * Called by the player when switching modes. Fullscreen makes the container match its parent,
	 * locks landscape and enables sensor following; windowed restores playerHeight, locks portrait
	 * and stops the listener. The system UI flags match onWindowFocusChanged.
	 */
	@Override
	public void onFullScreenChanged(boolean fullscreen) {
		int versionCode = Build.VERSION.SDK_INT;
		isFullscreen = fullscreen;
		setFullScreenFlag(fullscreen);
		playerContainer.getLayoutParams().height = fullscreen ? FrameLayout.LayoutParams.MATCH_PARENT : playerHeight;
		playerContainer.requestLayout();
		if (fullscreen) {
			orientationListener.enable();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			orientationListener.disable();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (fullscreen) {
			if (versionCode >= 19) {
				int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
				getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			} else {
				int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE;
				getWindow().getDecorView().setSystemUiVisibility(flags);
			}
		} else {
			if (versionCode >= 19) {
				getWindow()
						.getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}

	/**
	 * Flips between the two landscape orientations while fullscreen. A rotation from 31 to 149
	 * degrees requests reverse landscape and from 241 to 329 requests landscape; other values,
	 * near upright or upside down, leave the orientation as is, e.g. 90 gives reverse landscape
	 * and 10 changes nothing.
	 */
	private class OrientationListener extends OrientationEventListener {
		public OrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int rotation) {
			if (rotation == ORIENTATION_UNKNOWN) {
				return;
			}
			if (rotation > 30 && rotation < 150) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else if (rotation < 330 && rotation > 240) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	/**
	 * Stores the chapter as current, resolves 0 or less to lastChapterId for the marker, and
	 * refreshes the grid only when the marked chapter changes.
	 */
	private void updateLastChapter(int chapterId) {
		currentChapterId = chapterId;
		if (chapterId <= 0) {
			chapterId = lastChapterId;
		}
		if (shownLastChapter == chapterId) {
			// 数值改变时再设置
		} else {
			chapterGrid.setLastChapter(chapterId);
			chapterGrid.refreshAdapter();
			shownLastChapter = chapterId;
		}
	}

	/**
	 * The first start in this activity inserts a history record at position 0, or moves an
	 * existing record to this chapter at position 0 when it points elsewhere; a record already on
	 * this chapter keeps its position.
	 */
	@Override
	public void onVideoStarted(int mangaId) {
		chapterLoaded = true;
		if (++loadCount == 1) {
			int _mangaId = this.mangaId;
			int chapterId = mangaId;
			String mangaName = this.mangaName;
			String chapterName = BukaUtils.formatFuncCode(this, chapterId);
			String orientation = coverUrl;
			int lastUpdateId = mangaStatus;
			String lastUpTimeEx = mangaSubtitle;
			int flag = mangaCategory;
			MangaHistoryDao.HistoryRecord record = readHistory.findByMid(_mangaId);
			if (record == null) {
				// 增加记录
				readHistory.insertHistory(_mangaId, mangaName, chapterId, chapterName, 0, orientation, lastUpdateId,
						lastUpTimeEx, flag, 1);
			} else if (record.chapterId != chapterId) {
				// 更新当前阅读章节
				readHistory.updateReadProgress(_mangaId, chapterId, 0, chapterName);
			}
		}
		// A count report thread starts only when the chapter differs from the last reported one.
		if (lastRequestedChapter == 0 || lastRequestedChapter != mangaId) {
			new Thread(new CountReportTask(this, mangaId)).start();
			lastRequestedChapter = mangaId;
		}
		currentChapterId = mangaId;
		updateLastChapter(mangaId);
	}
}
