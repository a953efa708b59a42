/*
 * Runs a manga detail screen: it loads one manga's detail through DetailLoader, and each cached or
 * fresh result goes through applyShareTask, which stores the fields, binds the download service
 * and fills the info header, chapter grid and author footer. Chapter download states come from
 * ChapterRecordStore into chapterStatusMap, which decides whether tapping a chapter opens the
 * reader at once or asks about the network first; opening also checks storage and payment and
 * saves reading progress. A download mode turns the grid into a selection list whose chosen
 * chapters are queued on DownloadService. Favorite and reading-progress state is re-read from
 * FavoriteStore on every resume, and scrolling fades the top bar in.
 */
package cn.elvetro.manga.ui;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.palette.graphics.Palette;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvetro.common.download.DownloadQuality;
import cn.elvetro.manga.logic.AppPaths;
import cn.elvetro.manga.logic.ChapterData;
import cn.elvetro.manga.logic.ChapterGroup;
import cn.elvetro.manga.logic.ChapterItem;
import cn.elvetro.manga.logic.ChapterRecord;
import cn.elvetro.manga.logic.ChapterRecordStore;
import cn.elvetro.manga.logic.DetailLoader;
import cn.elvetro.manga.logic.FavoriteItem;
import cn.elvetro.manga.logic.FavoriteManager;
import cn.elvetro.manga.logic.FavoriteReporter;
import cn.elvetro.manga.logic.FavoriteStore;
import cn.elvetro.manga.logic.LoginSession;
import cn.elvetro.manga.logic.MangaDetail;
import cn.elvetro.manga.logic.NetworkState;
import cn.elvetro.manga.logic.PageStats;
import cn.elvetro.manga.logic.PaidStats;
import cn.elvetro.manga.logic.ServerConfig;
import cn.elvetro.manga.md.dialog.DownloadChoiceDialog;
import cn.elvetro.manga.md.dialog.PopupDialog;
import cn.elvetro.manga.md.dialog.ShareDialog;
import cn.elvetro.manga.md.helper.DetailMessageHandler;
import cn.elvetro.manga.md.widget.ChapterPayView;
import cn.elvetro.manga.md.widget.ObliqueBottomView;
import cn.elvetro.manga.md.widget.TopBar;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.util.ActivityUtil;
import app.support2.ScreenUtil;
import cn.elvetro.manga.util.ShareUtil;
import app.util.BukaUtils;
import app.cache.VolumeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the callback interfaces of the loader, grid, info header, footer, top bar, status box
 * and download service, so every piece of the screen reports back to this one object and shares
 * its fields.
 */
public class ActivityDetail extends BukaTranslucentActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, cn.elvetro.manga.logic.DetailLoadListener, cn.elvetro.manga.md.widget.TopBarClickListener,
		cn.elvetro.manga.service.DownloadListener, DetailGridListener, DetailInfoListener, DetailFooterListener, ViewDownloadStatusBox.OnStatusBoxButtonListener{
	
	/**
	 * Request codes for started activities; only REQUEST_FREE_LIMITED is passed by openReader, and
	 * onActivityResult tells the three apart to decide which chapter to reload.
	 */
	static final int REQUEST_READER = 1001;
	static final int REQUEST_BATCH = 1002;
	static final int REQUEST_FREE_LIMITED = 1003;
	
	/**
	 * Index 0 is summed as the "high" selection size and index 1 as the "low" one; when the two
	 * sums match, a single confirm dialog replaces the quality choice.
	 */
	static final int[] QUALITY_TYPES = { 1, 0 };
	
	int mangaId= 0;
	String mangaTitle= "";
	/**
	 * Reloaded after a REQUEST_READER result of RESULT_OK, then reset to 0; only positive values
	 * trigger a reload.
	 */
	int pendingChapterId;
	
	private String logoUrl= "";
	private String logoDir= "";
	/**
	 * Stays -1 until a detail is applied; afterwards copied from the detail and passed to the
	 * favorite store and the reader.
	 */
	private int recomMode= -1;
	private int lastChapterId= 0;
	private String lastUpdateTime= "";

	TopBar topBar;

	private RelativeLayout rootLayout;

	boolean inDownloadMode= false;
	LinearLayout bottomLayout;
	private TextView statusText;
	/**
	 * 2 makes the action button select all grid chapters, 3 makes it clear the selection; the
	 * initial 0 does nothing in handleActionButton.
	 */
	private int actionMode= 0; 
	private Button actionButton;
	Button downloadButton;
	ObliqueBottomView bottomView;

	ViewDetailInfo infoView;
	ViewDownloadStatusBox downloadStatusBox;
	ViewDetailGrid gridView;

	private FooterView footerView;

	/**
	 * Chapter id to download status read from ChapterRecordStore; ids without an entry are treated
	 * as status 0 by both lookup methods.
	 */
	HashMap chapterStatusMap= new HashMap();
	/**
	 * Holds only non-empty groups from buildGroups; cleared before each rebuild and set to null in
	 * onDestroy, so readers check for null.
	 */
	private ArrayList chapterGroups= new ArrayList();
	/**
	 * Replaced wholesale by each applied detail and searched linearly by isPaidChapter.
	 */
	List paidChapterIds= new ArrayList();

	private PayListener payListener= new PayListener(this);

	private ValueAnimator heightAnimator;
	/**
	 * Base bar height plus the top system inset; used as the end height when the info header
	 * shrinks in download mode.
	 */
	private int topBarHeight;
	private int topBarBaseHeight;
	/**
	 * Header height captured when entering download mode, the start value of the shrink animation.
	 */
	int infoHeight;

	ChapterPayView payView;
	PopupDialog payDialog;

	private DetailLoader detailLoader= null;
	/**
	 * Latest applied MangaDetail; share, comment and reader launches read their extras from it.
	 */
	private MangaDetail shareTask;
	private Bitmap coverBitmap;

	private int referType;
	private String referParam;

	private DetailServiceConnection serviceConnection;
	DownloadService downloadService= null;
	/**
	 * Keeps DetailLoader.loadNewChapters from running again once it has returned true;
	 * downloadSelectedChapters resets it to force a fresh call.
	 */
	private boolean newChaptersLoaded= false;

	/**
	 * Fallback chapter for the read button when no reading progress is recorded.
	 */
	private int firstChapterId= 0;
	private ReadProgress readProgress= new ReadProgress(this);
	/**
	 * Set when the reader is launched so repeated taps are ignored until the next onResume clears
	 * it.
	 */
	private boolean opening= false;

	private ChapterGroup mainGroup= null;
	private ChapterGroup subGroup= null;
	private ChapterGroup otherGroup= null;

	private ChapterTask chapterTask;
	/**
	 * True when the "result" extra was set; back navigation then finishes with resultCode, which
	 * becomes 8 after a batch download is queued.
	 */
	private boolean fromResult= false;
	private int resultCode= 0;

	/**
	 * Tracks footer visibility so it is toggled only on change, and so onGridLayoutReady knows
	 * whether to subtract the padding block.
	 */
	private boolean footerShown= false;

	/**
	 * Starts the screen for one manga id; ref and refParam flow into page stats, favorite reports
	 * and the reader bundle.
	 */
	public static void start(Context context, int mangaId, int ref, String refParam) {
		Intent intent= new Intent(context, ActivityDetail.class);
		intent.putExtra("mangaId", mangaId);
		intent.putExtra("ref", ref);
		intent.putExtra("ref_param", refParam);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Intent extras are read before reportDetailView and syncFavoriteState, which use the id
		// and referrer, and all views are bound before loadDetail so its callbacks find them.
		super.onCreate(savedInstanceState);
		setFullScreenFlag(false);
		setStatusBarTranslucent(true);
		setContentView(2130903156);
		
        mangaId= getIntent().getIntExtra("mangaId", 0);
        fromResult= getIntent().getBooleanExtra("result", false);

        referType= getIntent().getIntExtra("ref", 0);
    	referParam= "";
		if( getIntent().hasExtra("ref_param") )
    		referParam= getIntent().getStringExtra("ref_param");

		reportDetailView();
		syncFavoriteState();

        bindTopBar();
        bindBottomViews();
        bindDownloadBox();
        bindGrid();
        bindBottomBar();

        loadDetail();
        
        // The field initializer at its declaration has already set 165 here, so this converts that
        // dp value to pixels once; onScroll compares pixel offsets against it.
        scrollThreshold= ScreenUtil.dpToPx(scrollThreshold, this);
        // The bar starts at its base height; onInsetsChanged adds the status bar inset later.
        topBarBaseHeight= (int)getResources().getDimension(2131296441); 
        topBarHeight= topBarBaseHeight;
	}

	private void clearPlaceholder() {
	}

	private void bindTopBar() {
		topBar = (TopBar) findViewById(R.id.detail_tool_bar);
		topBar.setOnTopBarClickListener(this);
		rootLayout = (RelativeLayout) findViewById(R.id.detail_region);
	}

	private void bindBottomViews() {
    	bottomLayout= (LinearLayout) findViewById(R.id.linearlayout_detail_bottom);

    	statusText= (TextView) findViewById(R.id.textview_detail_status);
		actionButton= (Button) findViewById(R.id.button_detail_action);
		actionButton.setOnClickListener(this);

		downloadButton= (Button) findViewById(R.id.button_detail_download);
		downloadButton.setOnClickListener(this);
	}
	
	private void bindDownloadBox() {
		downloadStatusBox = (ViewDownloadStatusBox) findViewById(R.id.detail_download_status_box);
		downloadStatusBox.init();
		downloadStatusBox.setIDownloadStatusBoxBtn(this);
	}

	private void bindGrid() {
		// The inflated header holds the info view and becomes the grid's first row, whose top
		// offset onScroll reads to fade the bar.
		View headerView= getLayoutInflater().inflate(2130903184, null);
		infoView = (ViewDetailInfo) headerView.findViewById(R.id.detail_info);
		infoView.bind(this);

		footerView = new FooterView(this);
		// Kept hidden until fillFooter finds footer items.
		footerView.setVisibility(View.GONE);
		
        gridView = (ViewDetailGrid) findViewById(R.id.detail_grid);

		gridView.addHeaderView(headerView);
		gridView.addFooterView(footerView);
		gridView.setup();
		gridView.setIViewDetailGrid(this);
        gridView.setOnScrollListener(this);
	}
	
	private void bindBottomBar() {
    	bottomView= (ObliqueBottomView) findViewById(R.id.detail_bottom);
	}

	/**
	 * Removes the button click listeners and drops view references during onDestroy.
	 */
	private void unbindBottomViews() {
		bottomLayout= null;
		statusText= null;
    	if(actionButton!= null)
    		actionButton.setOnClickListener(null);
    	actionButton= null;
    	if(downloadButton!= null)
			downloadButton.setOnClickListener(null);
		actionButton= null;
	}

	private void unbindDownloadBox() {
		if(downloadStatusBox!= null) {
			downloadStatusBox.setIDownloadStatusBoxBtn(null);
			downloadStatusBox.release();
			downloadStatusBox= null;
		}
	}
	
	private void unbindGrid() {
		if(infoView!= null) {
			infoView.release();
			infoView= null;
		}

		if(gridView!= null) {
			gridView.release();
			gridView= null;
		}
	}
	
	/**
	 * The first call binds ServiceMain through a new DetailServiceConnection; later calls, with a
	 * connection already held, only reload chapter statuses.
	 */
	private void bindDownloadService() {
		if( serviceConnection!= null )
			loadChapterStatus();
		else {
			Intent intent= new Intent(this, ServiceMain.class);
			serviceConnection= new DetailServiceConnection(this);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * The connection is released before unbinding and then dropped, so a second call does nothing.
	 */
	private void unbindDownloadService() {
		if( serviceConnection!= null ) {
			serviceConnection.release();
			unbindService(serviceConnection);
			serviceConnection= null;
		}
	}

	/**
	 * Cancels any running loader first so only one loader delivers cached or loaded callbacks.
	 */
	private void loadDetail() {
		cancelDetailLoader();
		detailLoader= new DetailLoader(mangaId, this);
		detailLoader.start(new Void[0]);
	}
	
	private void cancelDetailLoader() {
		if( detailLoader!= null ) {
			detailLoader.cancel(true);
		}
		detailLoader= null;
	}
	
	private void setTitleText(String title) {
		if( topBar!= null ) {
			// Falls back to the id, so an empty title for manga 42 shows "42".
			String titleStr= TextUtils.isEmpty(title)? Integer.toString(mangaId): title;
			topBar.setTitle(titleStr);
		}
	}

	/**
	 * Entering disables the footer, sets the action button to select-all, resets the status text,
	 * disables download until something is selected and hides the top bar action view; leaving
	 * re-enables the footer and action view. animateInfoView then adjusts the header for either
	 * state.
	 */
	private void setDownloadMode(boolean downloadModeValue) {
		inDownloadMode= downloadModeValue;

		if( inDownloadMode ) {
			if(footerView!= null) footerView.disable();
			setActionMode(2);
			statusText.setText(2131231152);
			downloadButton.setEnabled(false);
			topBar.getActView().setVisibility(View.GONE);
			setActionMode(2);
			gridView.setDownloadMode(true);
		} else {
			if(footerView!= null) footerView.enable();
			gridView.setDownloadMode(false);
			topBar.getActView().setVisibility(View.VISIBLE);
		}

		animateInfoView(inDownloadMode);
	}

	/**
	 * The mode is stored only when the button exists; values other than 2 and 3 are stored without
	 * changing the button's look.
	 */
	private void setActionMode(int modeValue) {
		if( actionButton!= null ) {
			actionMode= modeValue;
			switch(actionMode) {
				case 2:
					actionButton.setText(2131232018);
					actionButton.setTextColor(this.getResources().getColor(2131624130));
					actionButton.setBackgroundResource(2130837637);
					break;
				case 3:
					actionButton.setText(2131231001);
					actionButton.setTextColor(this.getResources().getColor(2131624134));
					actionButton.setBackgroundResource(2130838295);
					break;
			}
		}
	}

	/**
	 * Shows the selected chapter count with the size formatted by formatSize.
	 */
	private void updateSelectionText(int selCount, int selSize) {
		String sizeText= formatSize(selSize);
		statusText.setText(String.format(getString(2131231151), selCount, sizeText));
	}
	
	/**
	 * Needs a detail first; status 1 is passed as a boolean flag, and the full header is shown
	 * only outside download mode so it stays collapsed while selecting.
	 */
	private void fillInfo() {
		if( infoView!= null && shareTask!= null ) {
			infoView.setData(mangaId, mangaTitle, shareTask.author, shareTask.popularity, shareTask.tags, shareTask.intro, logoUrl,
				shareTask.status== 1, shareTask.score, shareTask.scoreCount, shareTask.updateText, shareTask.extraInfo);

			if( !inDownloadMode ) infoView.showDetail();
		}
	}
	
	/**
	 * Copies the footer items into a list for the footer view; a null or empty array hides a
	 * footer that was shown before.
	 */
	private void fillFooter() {
		if (infoView != null && shareTask != null && shareTask.footerItems != null && shareTask.footerItems.length != 0) {
			ArrayList authors= new ArrayList();
			Collections.addAll(authors, shareTask.footerItems);
			footerView.setData(mangaId, authors);
			if(!footerShown) {
				footerView.setVisibility(View.VISIBLE);
				footerShown= true;
			}
		} else if(footerShown) {
			footerView.setVisibility(View.GONE);
			footerShown= false;
		}
	}

	/**
	 * Rebuilds groups from shareTask; an empty result leaves the grid's previous data untouched,
	 * and download mode is reapplied after the refresh because the adapter was reset.
	 */
	private void fillGroups() {
		if( gridView== null || chapterGroups== null ) return;

		if( topBar!= null && !inDownloadMode )
			topBar.getActView().setVisibility(View.VISIBLE);
		buildGroups();

		if( chapterGroups.size()< 1 )
			;
		else {
			gridView.setDataSource(chapterGroups);
			gridView.refreshAdapter();
			if(inDownloadMode) gridView.setDownloadMode(true);
		}
	}

	/**
	 * Sorts chapters by type plus one: 1 goes to the main group, 2 to the side group and anything
	 * else to the other group. A chapter without a title gets a display text built from its
	 * number, with its readable title from ChapterTitles.
	 */
	private void buildGroups() {
		if( shareTask== null || shareTask.chapters== null || 0== shareTask.chapters.length )
			return;

		mainGroup= new ChapterGroup(getString(2131231496));
		subGroup= new ChapterGroup(getString(2131231525));
		otherGroup= new ChapterGroup(getString(2131231127));

		firstChapterId= 0;

		// The mirrored index length-1-i makes firstChapterId the last main or side chapter in
		// array order; for type+1 values [1, 3, 2] it takes chapters[2] on the first pass.
		for(int i= 0; i< shareTask.chapters.length; i++) {
			ChapterData ci= shareTask.chapters[i];

			String desc, real;
			if(!ci.title.equals("")) {
				desc= ci.title;
				real= ci.title;
			} else {
				// Type plus one equal to 3 uses a formatted resource string; other untitled
				// chapters show the bare number.
				desc = ci.type + 1 == 3?
						getString(2131231128, ci.number):
						String.format("%s", ci.number);
				real = ChapterTitles.getTitle(this, ci.id);
			}

			ChapterItem item= new ChapterItem(
					ci.id, ci.number, ci.title, real, desc, ci.type, ci.quality,
					ci.price, ci.ticketPrice, ci.flags);

			int realViewType = ci.type + 1;
			if( realViewType== 1) {
				mainGroup.items.add(item);
			} else if(realViewType== 2) {
				subGroup.items.add(item);
			} else {
				otherGroup.items.add(item);
			}

			// first main or side chapter counted from the end of the list
			if( firstChapterId< 1 &&
					(shareTask.chapters[shareTask.chapters.length - 1 - i].type + 1== 1
							|| shareTask.chapters[shareTask.chapters.length - 1 - i].type + 1 == 2)) {
				firstChapterId= shareTask.chapters[shareTask.chapters.length -1 - i].id;
			}
		}
		
		// With no main or side chapter at all, the last chapter in the array is used instead.
		if( firstChapterId== 0 ) {
			firstChapterId= shareTask.chapters[shareTask.chapters.length - 1].id;
		}

		if( mainGroup.items.size()> 0 )
			chapterGroups.add(mainGroup);

		if( subGroup.items.size()> 0 ) {
			if( mainGroup.items.size()> 0 ) {
				// Built from the number of the last main item added, minus one; a main list ending
				// at number 120 gives 119 in the side group's description.
				int mainEndChapterSortId= mainGroup.items.get(mainGroup.items.size() - 1).number - 1;
				String text = String.format(getString(2131231526), mainEndChapterSortId);
				subGroup.setDescription(text);
			}
			chapterGroups.add(subGroup);
		}

		if( otherGroup.items.size()> 0 )
			chapterGroups.add(otherGroup);

		// The chapter notice goes to the first non-empty group in main, side, other order and is
		// highlighted there.
		if(!TextUtils.isEmpty(shareTask.chapterNotice)) {
			if(mainGroup.items.size()> 0) {
				mainGroup.setDescription(String.format(getString(2131231159), shareTask.chapterNotice));
				mainGroup.setDescriptionHighlighted(true);
			} else if(subGroup.items.size()> 0) {
				subGroup.setDescription(String.format(getString(2131231159), shareTask.chapterNotice));
				subGroup.setDescriptionHighlighted(true);
			} else if(otherGroup.items.size()> 0) {
				otherGroup.setDescription(String.format(getString(2131231159), shareTask.chapterNotice));
				otherGroup.setDescriptionHighlighted(true);
			}
		}
	}
	
	/**
	 * Grows the top bar by the top inset, so a 56 px base with a 24 px inset becomes 80 px, and
	 * keeps topBarHeight in step as the animation target.
	 */
	@Override
	public void onInsetsChanged(int left, int top, int right, int bottom) {
		super.onInsetsChanged(left, top, right, bottom);
		ViewGroup.LayoutParams params= topBar.getLayoutParams();
		params.height= topBarBaseHeight+ top;
		topBar.setLayoutParams(params);
		topBar.setTopSpace(top);
		topBarHeight= topBarBaseHeight+ top;
	}
	
	@Override
	protected void onDestroy() {
		// Ends any running height animation before the views it targets are released.
		if( heightAnimator!= null && heightAnimator.isStarted() )
			heightAnimator.end();

		clearPlaceholder();
		unbindBottomViews();
		unbindDownloadBox();
		unbindGrid();

		chapterGroups.clear();
		// Nulled so later fillGroups, applyShareTask and findChapterItem calls skip the list.
		chapterGroups= null;

		chapterStatusMap.clear();
		coverBitmap= null;
		
		cancelDetailLoader();
    	unbindDownloadService();
		if(chapterTask!= null) {
    		chapterTask.cancel(true);
    		chapterTask= null;
    	}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		PageStats.onPause(this);
		super.onPause();
	}

	/**
	 * Runs on every return to the screen: re-reads reading progress and favorite state, clears the
	 * opening guard and reloads chapter statuses before refreshing the grid and header.
	 * readProgress is replaced only if the store opens.
	 */
	@Override
	protected void onResume() {
		boolean isFavorite= false;
		super.onResume();
		PageStats.onResume(this);
		opening= false;

    	FavoriteStore favoriteStore= new FavoriteStore();
    	if( favoriteStore.open(this) ) {
    		readProgress= readFavoriteInfo(favoriteStore);
			isFavorite= FavoriteManager.isFavorite(favoriteStore, mangaId);
			favoriteStore.close();
    	}
    	loadChapterStatus();

		if( gridView!= null ) {
			gridView.setLastChapter(readProgress.chapterId);
			gridView.refreshAdapter();
		}

		if( infoView!= null ) {
			infoView.setReadProgress(readProgress.chapterId, readProgress.chapterTitle);
			infoView.setFavBtnStatus(isFavorite);
		}
	}

	/**
	 * Batch results 1, 2 and 3 reload the chapter in the "cid" extra; a reader result of RESULT_OK
	 * reloads pendingChapterId once; the free-limited result passes -1 to loadChapter when a new
	 * paid chapter was reported.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_BATCH) {
			if(resultCode== 1 || resultCode== 3 || resultCode== 2)
				if(data!= null)
					loadChapter(data.getIntExtra("cid", 0));
		} else if( requestCode== REQUEST_READER ) {
			if(resultCode== RESULT_OK) if(pendingChapterId> 0) {
				loadChapter(pendingChapterId);
				pendingChapterId= 0;
			}
		} else if( requestCode== REQUEST_FREE_LIMITED ) {
			if(data!= null) if( data.getBooleanExtra("has_new_paid_chapter", false) ) loadChapter(-1);
		}
	}

	/**
	 * Download mode is left first; otherwise normal back, or finishing with resultCode when
	 * started with the "result" extra.
	 */
	@Override
	public void onBackPressed() {
		if( inDownloadMode )
			setDownloadMode(false);
		else
		if( !fromResult )
			super.onBackPressed();
		else
			finishWithResult();
	}

	private void finishWithResult() {
		setResult(resultCode);
		finish();
	}

    @Override
    public void onBackClick() {
		handleBack();
    }

	@Override
    public void onEnterDownloadMode() {
        setDownloadMode(true);
    }

	/**
	 * Pads the footer so it fills the space the grid leaves in the root layout. If the root is
	 * 2000 px and the grid 1500 px, delta is 500; with the footer hidden, the padding block (40 dp
	 * gap plus 18 sp) is subtracted, say 120 + 54 px, leaving 326, which is added to the footer's
	 * current top padding. Nothing is padded unless the grid has height and delta stays positive.
	 */
	@Override
    public void onGridLayoutReady() {
		int footerPaddingGapDp= 40;
		int footerPaddingGap= ScreenUtil.dpToPx(footerPaddingGapDp, this);
		int bottomViewPaddingDp= 18;
		int bottomViewPadding= ScreenUtil.spToPx(bottomViewPaddingDp, this);
    	int paddingBlock= footerPaddingGap+ bottomViewPadding;
    	int rootLayoutHeight= rootLayout.getHeight();
    	int gridHeight= gridView.getHeight();
		int deltaHeight= rootLayoutHeight- gridHeight;
		if(!footerShown)
			deltaHeight-= paddingBlock;
		if(gridHeight> 0 && deltaHeight> 0) {
			deltaHeight+= footerView.getPaddingTop();
			footerView.setPadding(footerView.getPaddingLeft(),
					deltaHeight,
					footerView.getPaddingRight(),
					footerView.getPaddingBottom());
		}
		ViewGroup.LayoutParams params= gridView.getLayoutParams();
		if( params!= null ) {
			params.height= ViewGroup.LayoutParams.MATCH_PARENT;
			gridView.setLayoutParams(params);
		}
	}

	@Override
	public void onReadClick() {
		// Resumes from the recorded chapter, or firstChapterId when the progress id is -1.
		int chapterId= readProgress.chapterId== -1? firstChapterId: readProgress.chapterId;
		downloadOrOpenChapter(chapterId);
	}

	@Override
	public void onCommentClick() {
		Intent intent= new Intent(this, ActivityMangaComment.class);
		Bundle bundle= new Bundle();
		bundle.putString("title", mangaTitle);
		bundle.putInt("mid", mangaId);
		bundle.putBoolean("comment_closed", shareTask.commentClosed);
		if(!TextUtils.isEmpty(shareTask.commentTips))
			bundle.putString("comment_tips", shareTask.commentTips);

		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onDeliverClick() {
		Intent intent= new Intent(this, ActivityDeliverDetail.class);
		intent.putExtra("key_manga_id", mangaId);
		intent.putExtra("key_manga_name", mangaTitle);
		startActivity(intent);
	}

	/**
	 * A favorited manga is removed through toggleFavorite; otherwise it is added with a toast.
	 */
	@Override
	public void onFavoriteClick(boolean isFav) {
		if(isFav)
			toggleFavorite();
		else
			addFavorite(true);
	}

	@Override
	public void onShareClick() {
		String shareDetailUrl= shareTask.shareDetailUrl;
		String logoUrl= shareTask.logoUrl;
		ShareDialog shareDialog= new ShareDialog(this, 63, 40, Integer.toString(mangaId));
		shareDialog.setShareTitle(getString(2131231177));
        // The cover is attached only after onCoverLoaded has stored it.
        if(coverBitmap!= null)
		shareDialog.setImage(coverBitmap);
		shareDialog.setShareData(mangaTitle, shareTask.intro, shareDetailUrl, logoUrl);
		shareDialog.show();
	}
	
	@Override
	public void onChapterClick(int chapterId) {
		downloadOrOpenChapter(chapterId);
	}

	@Override
	public void onNetConditionConfirmed(int type, int chapterId, int flag) {
		// TYPE_READ continues opening the chapter with the chosen flag; any other type goes on to
		// download the selection.
		if(type== NetConditionPrompt.TYPE_READ) {
			openReader(chapterId, flag);
		} else {
			downloadSelectedChapters();
		}
	}

	@Override
	public void onReload(int chapterId) {
		// -1 reloads the whole detail, any other id reloads only that chapter.
		if(chapterId== -1)
			loadDetail();
		else
			loadChapter(chapterId);
	}
	
	@Override
	public void onCoverLoaded(Bitmap cover) {
		if( cover!= null ) {
			// Palette.Builder.generate with a listener runs asynchronously, so PaletteListener
			// receives the colors later.
			extractPalette(cover);
			coverBitmap= cover;
		}
	}

	@Override
	public void onDetailCached(MangaDetail shareTask, boolean isFake) {
		// A cached detail fills the screen at once; onDetailLoaded may later replace it with fresh
		// data.
		applyShareTask(shareTask, isFake);
		if ( gridView!= null )
			gridView.setChapLoadState(false);
	}

	@Override
	public void onRetry(int retryId) {
		if(downloadStatusBox!= null) {
			downloadStatusBox.showLoading();
		}
	}

	@Override
	public void onHomeClick() {
		ActivityUtil.goHome(this);
	}
	
	@Override
	public void onTaskChanged(int chapterId, int status) {
	}

	@Override
	public void onSelectionSizeChanged(int selCount, int selSize) {
		updateSelectionText(selCount, selSize);
	}

	@Override
	public void onSelectionChanged(int selCount, int totalCount, int selSize, boolean changed) {
		// No selection restores the default text and select-all mode; selecting every chapter,
		// e.g. 5 of 5, switches the button to clear mode, and any smaller count keeps select-all.
		if( selCount== 0 ) {
			statusText.setText(2131231152);
			setActionMode(2);
		} else {
			updateSelectionText(selCount, selSize);
			String sizeText= formatSize(selSize);
			statusText.setText(String.format(getString(2131231151), selCount, sizeText));
			setActionMode(totalCount== selCount? 3: 2);
		}
		downloadButton.setEnabled(selCount> 0);
	}

	@Override
	public void onDownloadInfo(int mid, int chapterId, long downloaded, long total, int imgCursor, int imgTotal) {
	}

	/**
	 * Events for other manga are ignored; the rest are posted with runOnUiThread so views change
	 * on the UI thread.
	 */
	@Override
	public void onDownloadStatusChanged(int mid, int chapterId, int status) {
		if( mid!= mangaId ) return;
		runOnUiThread(new DownloadStatusRunnable(this, status, chapterId));
	}

	@Override
	public void onDownloadProgress(int mid, int progress) {
		if(mangaId== mid)
			runOnUiThread(new DownloadProgressRunnable(this, progress));
	}
	
	@Override
	public void onDetailLoaded(MangaDetail shareTask, boolean isFakeData) {
		// An empty result shows the error box with retry id -1 only if nothing was applied before,
		// so a cached detail stays on screen.
		if(shareTask== null || shareTask.chapters== null || shareTask.chapters.length== 0) {
			if(this.shareTask== null && downloadStatusBox!= null)
				downloadStatusBox.showErrorWithRetry(2131231160, 2131231544, -1);
		} else {
			applyShareTask(shareTask, isFakeData);
			if( this.shareTask!= null ) loadNewChapters(false);
			if(gridView != null){
				gridView.setChapLoadState(false);
			}
		}
		// ShareUtil and the message handler run for every load result, including empty ones.
		ShareUtil.update(this, shareTask);
		if(shareTask!= null && !TextUtils.isEmpty(shareTask.message))
			DetailMessageHandler.handle(this, shareTask.message);
	}
	
	/**
	 * Hides the status box, copies the detail's fields, clears the groups, binds the service or
	 * reloads statuses, then fills header, groups and footer in that order and updates the
	 * favorite's last-update data.
	 */
	private void applyShareTask(MangaDetail task, boolean isFakeData) {
		if( downloadStatusBox!= null )
			downloadStatusBox.hideBox();

		setTitleText(task== null? null: task.displayName);
		if( task != null ) {
			shareTask= task;
			recomMode= shareTask.recomModeSet;
			mangaTitle= shareTask.name;
			logoUrl= shareTask.logoUrl;
			logoDir= shareTask.logoDir;
			lastChapterId= shareTask.lastUpCid;
			lastUpdateTime= shareTask.lastUpTimeEx;
			paidChapterIds.clear();
			paidChapterIds.addAll(task.paidChapterIds);
			if (chapterGroups != null) {
				chapterGroups.clear();
			}
			bindDownloadService();
					
			fillInfo();
			fillGroups();
			fillFooter();

			FavoriteManager.updateLastUp(this, mangaId, task.lastUpCid, task.lastUpTimeEx);
		}
	}

	/**
	 * Statuses 0, 1, 4 and 5, including chapters with no record, go through the network prompt
	 * first; status 3 with no files on disk asks through a dialog; every other status opens the
	 * reader directly with network flag -1.
	 */
	private void downloadOrOpenChapter(int chapterId) {
		int status= readChapterStatus(chapterId);
		if( status!= 5 && status!= 1 && status!= 0 && status!= 4 ) {
			// downloaded, but the chapter files are gone
			if( status== 3 && !isChapterFileExists(chapterId) ) {
				AlertDialog.Builder builder= new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(2131231697));
				builder.setTitle(2131230821);
				builder.setCancelable(false);
				builder.setPositiveButton(getResources().getString(2131231668),
						new ChapterMissingListener(this, chapterId));
				builder.setNegativeButton(getString(2131230960), null);
				builder.show();
			} else {
				openReader(chapterId, -1);
			}
		} else {
			NetConditionPrompt.show(this, NetConditionPrompt.TYPE_READ, chapterId, true, this);
		}
	}

	/**
	 * Stops when already opening, when storage blocks, when the chapter is unknown or when payment
	 * is still needed; otherwise marks opening, fetches new chapters once, saves reading progress
	 * and starts the reader for REQUEST_FREE_LIMITED.
	 */
	final void openReader(int chapterId, int netCond) {
		if( opening ) return;

		int error= checkDownloadAllowed();

		if( error > 0 )
		{
			return;
		}
		
		ChapterItem item= findChapterItem(chapterId);
		if( item== null )
		{
            return;
        }
		if(!checkChapterPaid(chapterId))
		{
            return;
        }

		opening= true;

		loadNewChapters(false);
		saveFavorite(mangaId, chapterId, mangaTitle, item.displayName, VolumeUtil.joinPath(logoDir, logoUrl), lastChapterId, lastUpdateTime, recomMode);

		int refer= this.getIntent().getIntExtra("ref", 0);
		// Read again from the intent for the reader's "ref_param"; the field copy goes out as
		// "favorite_referparam".
		String referParam= "";
		if( this.getIntent().hasExtra("ref_param") )
			referParam= this.getIntent().getStringExtra("ref_param");
		Intent intent=	new Intent(this, ActivityBukaReader.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle= new Bundle();
		bundle.putInt("mid", mangaId);
		bundle.putInt("netcond", netCond);
		bundle.putString("share_url", shareTask.shareUrl);
		bundle.putString("share_detail_url", shareTask.shareDetailUrl);
		bundle.putInt("ref", refer);
		if(!TextUtils.isEmpty(referParam))
		bundle.putString("ref_param", referParam);
		
		// Recommendation extras are added only for chapters whose status is not 3.
		if(readChapterStatus(chapterId)!= 3) {
			bundle.putInt("recomctrltype", shareTask.recomCtrlType);
			bundle.putString("recomctrlparam", shareTask.recomCtrlParam);
			bundle.putString("recomwords", shareTask.recomWords);
			bundle.putString("recomenter", shareTask.recomEnter);
			bundle.putInt("recomdelay", shareTask.recomDelay);
		}
		bundle.putString("manga_logo_url", this.logoUrl);
		bundle.putString("manga_logo_dir", this.logoDir);
		bundle.putInt("manga_lastup_cid", this.lastChapterId);
		bundle.putString("manga_lastup_timeex", this.lastUpdateTime);
		bundle.putInt("manga_recomodeset", this.recomMode);
		bundle.putInt("favorite_refer", referType);
		bundle.putString("favorite_referparam", this.referParam);
		bundle.putBoolean("comment_closed", shareTask.commentClosed);
		if(!TextUtils.isEmpty(shareTask.commentTips))
		bundle.putString("comment_tips", shareTask.commentTips);
		intent.putExtras(bundle);

		this.startActivityForResult(intent, REQUEST_FREE_LIMITED);
	}

	@Override
	public int getChapterStatus(int chapterId) {
		// Grid callback; a missing map or missing entry counts as status 0.
		if( chapterStatusMap== null || chapterStatusMap.get(chapterId)== null )
			return 0;
		else
			return (Integer)(chapterStatusMap.get(chapterId));	
	}

	private void handleActionButton() {
		switch( actionMode ) {
		case 2:
			gridView.selectAll();
			break;
		case 3:
			gridView.clearSelection();
			break;
		}
	}

	/**
	 * The button is disabled to block repeat taps and re-enabled on every early exit. Selection
	 * sizes are in the units formatSize expects (kilobytes), so free space is divided by 1024
	 * before comparing, and that check runs only for the default download directory.
	 */
	private void onDownloadClick() {
		downloadButton.setEnabled(false);
		if( checkDownloadAllowed()> 0 ) {
			downloadButton.setEnabled(true); return;
		}

		if( isInLocalDir() && AppPaths.getFreeSpace()/1024L < gridView.getSelTotalSize() ) {
			AlertDialog.Builder builder= new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(2131231229));
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(2131230964),
					new NoSpaceListener(this));
			builder.show(); 
			downloadButton.setEnabled(true); return;
		}
		
		double totalSizeHigh= gridView.getSelSizeByQuality(QUALITY_TYPES[0])/ 1024.0;
		double totalSizeLow= gridView.getSelSizeByQuality(QUALITY_TYPES[1])/ 1024.0;

		// Equal sums for both qualities, e.g. 2048 and 2048, mean quality makes no difference, so
		// a plain confirm replaces the choice dialog.
		if( totalSizeHigh== totalSizeLow )
			showDownloadConfirm();
		else
			showDownloadChoice();
	}

	private void showDownloadConfirm() {
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		// Selections above 100*1024 use the larger-size message; 150000 shows "146.48 MB".
		builder.setMessage(String.format(
				getString(gridView.getSelTotalSize()> 100*1024? 2131231148: 2131231147),
				formatSize(gridView.getSelTotalSize())));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(2131230964),
				new DownloadConfirmListener(this));
		builder.setNegativeButton(getString(2131230960),
				new DownloadCancelListener(this));
		builder.show();
	}

	/**
	 * The dialog is shown first and then given its listener, header and option texts with the
	 * per-quality sizes.
	 */
	private void showDownloadChoice() {
		DownloadChoiceDialog choiceDialog= new DownloadChoiceDialog(this);
		choiceDialog.show();
		choiceDialog.setOnChoiceListener(new DownloadChoiceListener(this));
		choiceDialog.setHeader(getString(2131231661, gridView.getSelChapterNum()));
		String totalSizeHighStr= BukaUtils.formatFileSize(gridView.getSelSizeByQuality(QUALITY_TYPES[0]));
		String totalSizeLowStr= BukaUtils.formatFileSize(gridView.getSelSizeByQuality(QUALITY_TYPES[1]));
		choiceDialog.setFirstOption(getString(2131231104, totalSizeHighStr),
				getString(2131231105));
		choiceDialog.setSecondOption(getString(2131231282, totalSizeLowStr),
				getString(2131231283));
	}

	/**
	 * Needs the grid and a bound service; adds the manga to favorites silently, forces a
	 * new-chapter fetch, then queues selected chapters group by group (side, main, other), each
	 * from last to first. Afterwards it leaves download mode and sets resultCode 8 for
	 * finishWithResult.
	 */
	private void downloadSelectedChapters() {
		if( gridView== null || downloadService== null )
			return;

		addFavorite(false);
		newChaptersLoaded= false;
		loadNewChapters(true);
		for(int i= subGroup.items.size()- 1; i>= 0; i--) {
			if(gridView.isChapterSelected(subGroup.items.get(i).id))
				downloadChapter(subGroup.items.get(i));
		}
		for(int i= mainGroup.items.size()- 1; i>= 0; i--) {
			if(gridView.isChapterSelected(mainGroup.items.get(i).id))
				downloadChapter(mainGroup.items.get(i));
		}
		for(int i= otherGroup.items.size()- 1; i>= 0; i--) {
			if(gridView.isChapterSelected(otherGroup.items.get(i).id))
				downloadChapter(otherGroup.items.get(i));
		}
		setDownloadMode(false);
		Toast.makeText(this, getString(2131231145), Toast.LENGTH_LONG).show();
		resultCode= 8;
	}

	private void downloadChapter(ChapterItem item) {
		int downloadQuality= gridView.getDownQuality();
		
		int groupType= item.type + 1;
		// Type 3 gets a fixed title; other types format their number with one string for the main
		// group and another for the rest.
		String title = 3 == item.type?
			getResources().getString(2131231127) :
			String.format(getResources().getString(1 == groupType	 ? 2131231173 : 2131231174), item.number);

		// Combines the grid's quality choice with the chapter's own quality through
		// DownloadQuality.resolve.
		int quality= DownloadQuality.resolve(this, downloadQuality, item.quality);

		downloadService.addTask(mangaId, item.id, mangaTitle,
				String.format("%s\n%s", title, item.title), "", 0, quality);
	}

	/**
	 * Only removes: the button and toast change only if removal succeeds, while action 2 is
	 * reported either way.
	 */
	private void toggleFavorite() {
		if( FavoriteManager.remove(this, mangaId, true) ) {
			infoView.setFavBtnStatus(false);
			showFavoriteToast(false);
		}

		FavoriteReporter.report(mangaId, 2, referType, referParam);
	}
	
	/**
	 * Sets the button first and reverts it if adding fails; the toast shows only when forced and
	 * successful, and action 1 is reported either way.
	 */
	private void addFavorite(boolean forceShowToast) {
		infoView.setFavBtnStatus(true);
		if(!FavoriteManager.add(this, mangaId, mangaTitle, 0, "", 0,
				VolumeUtil.joinPath(logoDir, logoUrl), lastChapterId, lastUpdateTime, null,
				null, recomMode, 0, true))
			infoView.setFavBtnStatus(false);
		else if( forceShowToast ) showFavoriteToast(true);

		FavoriteReporter.report(mangaId, 1, referType, referParam);
	}

	private void showFavoriteToast(boolean isAdd) {
		Toast.makeText(this, getString(isAdd?
				2131231156: 2131231169),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The pay view and dialog are created once and reused; each call resets the chapter data and
	 * listener before showing.
	 */
	private void showPayDialog(int chapterId, int price, int balance) {
		if( payView== null ) payView= new ChapterPayView(this);
		payView.setChapter(mangaId, chapterId, price, balance, mangaTitle);
		payView.setOnPayForChapterListener(payListener);
		if( payDialog== null ) {
			payDialog= new PopupDialog(this);
			payDialog.setContentView(payView);
			payDialog.setOnDismissListener(new PayDialogDismissListener(this));
		}
		payDialog.show();
	}

	/**
	 * Linear scan of paidChapterIds comparing unboxed ids.
	 */
	public boolean isPaidChapter(int chapterId) {
		boolean found= false;
		Iterator<Integer> itr= paidChapterIds.iterator();
		while(itr.hasNext())
		{
			Integer paidChapterId= itr.next();
			if(paidChapterId.intValue()== chapterId) {
        		found= true;
        		break;
			}
		}
		return found;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.button_detail_action:
			handleActionButton();
			break;
		case R.id.button_detail_download:
			onDownloadClick();
			break;
		}
	}

	/**
	 * Same order as onBackPressed, but a plain finish replaces the system back handling.
	 */
	private void handleBack() {
		if( inDownloadMode )
			setDownloadMode(false);
		else
			if( !fromResult )
				finish();
			else
				finishWithResult();
	}
	
	/**
	 * Returns the string id of the blocking error, or 0, and shows the error dialog itself;
	 * callers stop on any positive value. The file limit is checked only for the default download
	 * directory.
	 */
	private int checkDownloadAllowed() {
		int error= 0;
        if(!AppPaths.isStorageMounted())
        	error= 2131231230;
        else if(isInLocalDir()&& AppPaths.isFileLimitReached())
        	error= 2131230792;

        if( error>0 ) {
        	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		 builder.setMessage(getResources().getString(error));
    		 builder.setCancelable(false);
    		 builder.setPositiveButton(getResources().getString(2131230964), null);
    		 builder.show(); 
        }
        return error;
	}
	
	/**
	 * Case-insensitive match after removing one trailing slash from the download dir, so
	 * "/sdcard/Manga/" equals "/sdcard/manga".
	 */
	private boolean isInLocalDir() {
		String localDir = AppPaths.getDownloadDir().toLowerCase();
		if (localDir.endsWith("/")) {
			localDir = localDir.substring(0, localDir.length() - 1);
		}
		return localDir.equals(ServerConfig.getInstance().getDefaultDir().toLowerCase());
	}
	
	/**
	 * Takes kilobytes: 1536 gives "1.50 MB" and 2097152 gives "2.00 GB", while exactly 1048576
	 * gives "1024.00 MB" because the test is strict.
	 */
	private String formatSize(int size) {
		return size> 1024*1024? String.format("%.2f GB", size/1024f/1024f): String.format("%.2f MB", size/1024f);
	}

	/**
	 * Skipped when the network type is 0 or a previous call has already succeeded.
	 */
	private void loadNewChapters(boolean forceShowToast) {
		if(NetworkState.getInstance().getType()!= 0 && !newChaptersLoaded)
			newChaptersLoaded= DetailLoader.loadNewChapters(mangaId, shareTask, forceShowToast);
	}

	/**
	 * Cancels the previous task so only the latest chapter reload runs.
	 */
	final void loadChapter(int chapterId) {
    	if( chapterTask!= null ) chapterTask.cancel(true);
    	chapterTask= new ChapterTask(this, chapterId);
    	chapterTask.start((Object[]) new Void[0]);
    }
	
	/**
	 * Searches every group for the id; returns null when not found or after the groups were
	 * dropped in onDestroy.
	 */
	private ChapterItem findChapterItem(int chapterId) {
		if( chapterGroups!= null ) {
			Iterator<ChapterGroup> idx= chapterGroups.iterator();
			while( idx.hasNext() ) {
				ChapterGroup group= idx.next();
				Iterator<ChapterItem> idx2= group.items.iterator();
				while( idx2.hasNext() ) {
					ChapterItem item= idx2.next();
					if( item.id== chapterId )
						return item;
				}
			}
			return null;
		}

		return null;
	}
	
	private int readChapterStatus(int chapterId) {
		return chapterStatusMap.get(chapterId)== null ? 0: (Integer)chapterStatusMap.get(chapterId);
	}

	/**
	 * A chapter counts as present if its file path or directory exists; otherwise the recorded
	 * path must exist, and no record means missing.
	 */
	private boolean isChapterFileExists(int chapterId) {
		boolean exists= true;
		if( !new File(AppPaths.getChapterFilePath(mangaId, chapterId)).exists()
				&& !new File(AppPaths.getChapterDirPath(mangaId, chapterId)).exists() ) {
			ChapterRecord record= ChapterRecordStore.getInstance().find(mangaId, chapterId);
			if( record== null || !new File(record.path).exists() )
				exists= false;
		}
		return exists;
	}
	
	/**
	 * Cleared first; if the store cannot open, the map stays empty and every chapter reads as
	 * status 0. The store is closed right after reading.
	 */
	private void loadChapterStatus() {
		chapterStatusMap.clear();
		ChapterRecord[] chapterRecord;

		if( ChapterRecordStore.getInstance().open(this) ) {
			chapterRecord= ChapterRecordStore.getInstance().getRecords(mangaId);
			ChapterRecordStore.getInstance().close();
		} else {
			chapterRecord= null;
		}

		if( chapterRecord!= null ) {
			int len= chapterRecord.length;
			for( int i= 0; i< len; i++ ) {
				ChapterRecord item= chapterRecord[i];
				chapterStatusMap.put(item.chapterId, item.status);
			}
		}
	}
	
	/**
	 * Page statistics for this view carry the referrer type, referrer parameter and manga id.
	 */
	private void reportDetailView() {
    	List list= new ArrayList();
		list.add(new BasicNameValuePair("ref", Integer.toString(referType)));
		list.add(new BasicNameValuePair("ref_param", referParam));
		list.add(new BasicNameValuePair("mid", Integer.toString(mangaId)));
		PageStats.getInstance().report("detail", list, 0);
	}
	
	/**
	 * Builds a new progress object each time and fills it only for a favorite with a nonzero last
	 * chapter id.
	 */
	private ReadProgress readFavoriteInfo(FavoriteStore favoriteStore) {
		ReadProgress readProgress= new ReadProgress(this);
		if( favoriteStore!= null ) {
			FavoriteItem item= favoriteStore.get(mangaId);
			if( item!= null ) if( item.lastChapterId!= 0 ) {
				readProgress.chapterId= item.lastChapterId;
				readProgress.chapterTitle= item.lastChapterName;
			}
		}
		return readProgress;
	}
	
	/**
	 * openReader passes the chapter's display name as lastUpdateString. A new record is inserted
	 * when none exists; an existing one is updated only when the chapter changed.
	 */
	private void saveFavorite(int mangaId, int chapterId, String title, String lastUpdateString, String logoUrl,
			                  int lastId, String lastUpdateTime, int recomMode) {
        FavoriteStore favoriteStore= new FavoriteStore();
        if( favoriteStore.open(this) ) {
    		FavoriteItem item = favoriteStore.get(mangaId);
    		if (item == null) {
    			favoriteStore.add(mangaId, title, chapterId, lastUpdateString, 
    					0, logoUrl, lastId, lastUpdateTime, recomMode,
    					0);
    		} else if (item.lastChapterId != chapterId) {
    			favoriteStore.updateLastRead(mangaId, chapterId, 0, lastUpdateString);
    		}
    		favoriteStore.close();
    	}
	}

	@Override
	public void onAuthorClick(String author) {
		Intent intent=new Intent(this, ActivityAuthor.class);
		intent.putExtra("author", author.trim());
		startActivity(intent);
	}

	/**
	 * Only records flagged needSync are synced, and a paid-stats report follows when a user is
	 * logged in.
	 */
	private void syncFavoriteState() {
        FavoriteStore store= new FavoriteStore();
        if( store.open(this) ) {
        	FavoriteItem item= store.query(mangaId);
        	if( item!= null ) if( item.needSync ) {
        		FavoriteManager.sync(store, mangaId);
        		if(LoginSession.getInstance().isLoggedIn()) PaidStats.getInstance().report(LoginSession.getInstance().getUser().getUserId(), mangaId, item.lastChapterId, item.readTime, 1);
        	}
        	
        	store.close();
        }
	}

	/**
	 * Unknown chapters fail; chapters with both prices at or below 0 pass. Otherwise only a
	 * logged-in user who owns the chapter passes; everyone else gets the pay dialog and a false
	 * result, which stops openReader. Price 0 with ticket price 5 is not free.
	 */
	private boolean checkChapterPaid(int chapterId) {
		boolean paidOk= false;
		ChapterItem item= findChapterItem(chapterId);
		if(item== null) return paidOk;
		if(item.ticketPrice<= 0 && item.price <= 0) return true; 
			if(LoginSession.getInstance().isLoggedIn()) {
				if(isPaidChapter(chapterId)) return true;
				showPayDialog(chapterId, item.price, item.ticketPrice);
			} else {
				showPayDialog(chapterId, item.price, item.ticketPrice);
			}
		return paidOk;
	}
	
	/**
	 * Null covers are skipped.
	 */
	public void extractPalette(Bitmap cover) {
		if( cover!= null )
			new Palette.Builder(cover).generate(new PaletteListener(this));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	private int scrollThreshold= 165;
	/**
	 * Fades the bar in while the header scrolls: with a 495 px threshold, a 99 px offset gives
	 * alpha 0.2. Past the threshold, once the header leaves the first position, or in download
	 * mode, alpha is 1; with no visible items nothing changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		float alpha= 1;
		if(topBar!= null) if( visibleItemCount> 0 ) {
			if(!inDownloadMode) if( firstVisibleItem<= 0 ) { 
				View topView= view.getChildAt(0);
				int deltaHeight= -topView.getTop();
				if( deltaHeight< scrollThreshold )
					alpha= 1f* deltaHeight/ scrollThreshold;
			}

			topBar.setBackgroundAlpha(alpha);
		}
	}

	/**
	 * Each call replaces the animator field with a new one, which onDestroy ends if still running.
	 */
	private void animateHeight(int from, int to) {
		heightAnimator = ValueAnimator.ofInt(from, to);
		heightAnimator.addUpdateListener(new HeightUpdateListener(this));
		heightAnimator.addListener(new HeightAnimatorListener(this));

		heightAnimator.start();
	}


	/**
	 * Entering download mode animates from the current header height down to the top bar height;
	 * leaving has no animation and restores the action view, header, bottom bar, grid padding and
	 * scroll position at once.
	 */
	private void animateInfoView(boolean inDownloadMode) {
		int infoHeight = infoView.getHeight();
		if ( inDownloadMode ) {
			this.infoHeight = infoHeight;
			animateHeight(infoHeight, topBarHeight);
		} else {
			topBar.getActView().setEnabled(true);
			topBar.getActView().setClickable(true);
			infoView.setVisibility(this.inDownloadMode ? View.INVISIBLE : View.VISIBLE);
			bottomLayout.setVisibility(this.inDownloadMode ? View.VISIBLE : View.GONE);

			gridView.setPadding(0, 0, 0, 0);
			gridView.smoothScrollToPosition(-1);
		}
	}

}
