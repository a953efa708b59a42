/*
 * Detail screen for one manga: header buttons for download and read, a chapter grid, and a panel
 * for choosing chapters to download or delete. onCreate takes the id from the intent, reports the
 * visit and starts a LoadTask, and onResume re-reads the saved record to set the read position and
 * the button states. Reading and downloading pass through a network check and, for some chapter
 * states, an account check in purchaseAndOpen before openViewer or downloadChapters run. Download
 * service callbacks are filtered by mangaId and posted to the UI thread, and onDestroy cancels
 * loading, releases the views and unbinds the service.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.ActionRouter;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.AppConfig;
import cn.elvetro.manga.logic.ChapterItem;
import cn.elvetro.manga.logic.ChapterOrder;
import cn.elvetro.manga.logic.DownloadHelper;
import cn.elvetro.manga.logic.LocalDatabase;
import cn.elvetro.manga.logic.MangaRecord;
import cn.elvetro.manga.logic.PageCalculator;
import cn.elvetro.manga.logic.ReferSource;
import cn.elvetro.manga.logic.SubscriptionManager;
import app.support2.FileUtil;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.ServiceCallback;
import cn.elvetro.manga.service.ServiceMain;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ActivityDetail2 extends Activity implements View.OnClickListener,
		ServiceCallback, ViewDownloadStatusBox.OnStatusBoxButtonListener, DetailListener {
	RelativeLayout headerView = null;
	ViewDetailGrid gridView = null;
	ViewDetailDownload downloadView = null;
	private RelativeLayout downloadPanel = null;
	int mangaId = 0;
	ViewDownloadStatusBox statusBox = null;
	/**
	 * Stays -1 unless set elsewhere; saveChapterList uploads progress only when it is 0 or more.
	 */
	int selectedChapter = -1;
	boolean subscribed = false;
	private LoadTask loadTask = null;
	String mangaTitle = "";
	ChapterOrder chapterOrderData;
	String referUrl = "";
	Button sizeButton = null;
	private Button downloadButton = null;

	private Button readButton = null;
	TextView authorText = null;
	/**
	 * Once true, saveChapterList does nothing; only the download button resets it to false before
	 * saving.
	 */
	private boolean pendingSave = false;
	Button chapterToggleButton = null;
	DownloadService service = null;

	TextView statusText = null;

	ServiceConnectionImpl serviceConnection;

	/**
	 * Comes from the intent's result extra; when true, back finishes through finishWithResult so
	 * resultCode reaches the caller.
	 */
	private boolean returnToResult = false;

	private int resultCode = 0;
	/**
	 * True while the download panel is shown, which changes what back and the toggle button do.
	 */
	private boolean editMode = false;

	ActionMenuHelper actionMenu = null;

	/**
	 * Set in onResume from the saved record's chapterIndex, or 0 when there is none.
	 */
	int readIndex = -1;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Screen size in inches, computed in onCreate and passed to PageCalculator with the pixel
	 * sizes.
	 */
	private double screenDiagonal = 0;

	private void finishWithResult() {
		setResult(resultCode);
		finish();
	}

	/**
	 * Goes ahead only when the account status is at least ActionRouter's required status, which
	 * also covers status 0 when 0 is required. Otherwise status 0 gets a login prompt and any
	 * other status gets a buy dialog whose text depends on status and mode; for example status 2
	 * with download picks balance_text_download, while status 1 without download falls to the last
	 * branch and gets balance_vip_text_download.
	 */
	private void purchaseAndOpen(final int action, final boolean download) {
		int status = AccountManager.getInstance().getStatus();
		ActionRouter.getInstance();
		int requiredStatus = ActionRouter.getRequiredStatus(this);
		if (status >= requiredStatus) {
			if (download) {
				downloadChapters(false);
			} else {
				openViewer(action);
			}
		} else if (status == 0) {
			// Account status 0: not logged in
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.withdraw_require_login));
			builder.setPositiveButton(getString(R.string.goto_login),
					new LoginClickListener(this));
			builder.setNegativeButton(getString(R.string.common_cancel), null);
			builder.show();
		} else {
			String text = "";
			if (download) {
				if (status == 2) {
					text = getString(R.string.balance_text_download);
				} else if (status == 3) {
					text = getString(R.string.balance_vip_text_download);
				} else if (status == 1) {
					text = getString(R.string.balance_viplimit_text_download);
				}
			} else if (status == 2) {
				text = getString(R.string.balance_text);
			} else {
				text = getString(R.string.balance_vip_text_download);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.balance_title));
			builder.setMessage(text);
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.balance_buy),
					new DownloadDialogListener(this, status, download, action));
			builder.setNegativeButton(getString(R.string.balance_cancel),
					new DialogCancelListener(this));
			builder.show();
		}
	}

	/**
	 * The toggle button is set to select_all here, and onClick compares against that text to
	 * decide between select and deselect.
	 */
	final void showDownloadView() {
		actionMenu.dismiss();
		statusText.setText(R.string.select_status);
		this.editMode = true;
		chapterToggleButton.setText(R.string.select_all);
		downloadPanel.setVisibility(View.VISIBLE);
		downloadView.setItems(gridView.getChapters());
	}

	/**
	 * Puts the manga id back in the status text and clears any chosen chapters.
	 */
	private void hideDownloadView() {
		statusText.setText(String.valueOf(mangaId));
		this.editMode = false;
		chapterToggleButton.setText(R.string.toggle_select);
		downloadPanel.setVisibility(View.GONE);
		downloadView.clearSelection();
	}

	/**
	 * Records reading or download intent in LocalDatabase and does nothing if the database won't
	 * open. With supdate false, the chapter and its name are reset to 0 and empty; a missing
	 * record is then added through DownloadHelper.add, an existing one through addExisting. With
	 * supdate true, a missing record is inserted and an existing one updated only when the chapter
	 * differs. A successful add locks the download button as downloaded.
	 */
	private void subscribeChapter(int chapterId, boolean supdate) {
		int result = 0;
		LocalDatabase db = new LocalDatabase();
		boolean dbStatus = db.open(this);
		if (dbStatus) {
			MangaRecord record = db.query(mangaId);
			String newRead = gridView.getChapterName(chapterId);
			if (!supdate) {
				newRead = "";
				chapterId = 0;
			}
			if (record == null) {
				if (supdate) {
					db.insert(mangaId, mangaTitle, chapterId, newRead, 0,
							referUrl);
				} else {
					boolean res = DownloadHelper.add(this, mangaId, mangaTitle,
							chapterId, newRead, referUrl);
					if (res) {
						result = 1;
					}
				}
				// Set only when no record existed, since only then does a new entry appear.
				AppState.getInstance().listChanged = true;
			} else if (supdate && chapterId != record.chapterIndex) {
				db.update(mangaId, chapterId, 0, newRead);

			} else if (!supdate) {
				boolean res = DownloadHelper.addExisting(this, mangaId);
				if (res) {
					result = 1;
				}
			}

			if (result != 0) {
				downloadButton
						.setText(R.string.common_downloaded);
				downloadButton.setTextColor(-5130048);
				downloadButton.setEnabled(false);
			}
			db.close();
		}
	}

	/**
	 * Runs only for a logged-in account (status not 0) with no save pending. When added is true
	 * the chapter order always goes to the manga directory; otherwise it goes there only if that
	 * directory exists, else to the cache directory. pendingSave is set only after a file is
	 * written, so a null chapterOrderData leaves later calls free to retry.
	 */
	final void saveChapterList(boolean added) {
		if (AccountManager.getInstance().getStatus() != 0) {
			if (!pendingSave) {
				if (selectedChapter >= 0) {
					int page = PageCalculator.calculate(selectedChapter, screenWidth,
							screenHeight, screenDiagonal);
					ActionRouter.getInstance();
					ActionRouter.uploadProgress(false, this, mangaId, page);
				}
				if (chapterOrderData != null) {
					String saveFileName = String.format("%s%s",
							AppConfig.getMangaDir(mangaId),
							"chaporder.dat");
					String realSaveFileName;
					if (added) {
						realSaveFileName = saveFileName;
					} else {
						boolean existsSelectedDir = FileUtil
								.isPathValid(AppConfig.getMangaDir(mangaId));
						if (existsSelectedDir) {
							realSaveFileName = saveFileName;
						} else {
							realSaveFileName = String.format("%s%s",
									AppConfig.getMangaCacheDir(mangaId),
									"chaporder.dat");
						}
					}
					ChapterOrder.save(chapterOrderData, realSaveFileName);

					pendingSave = true;

					SubscriptionManager subscriptionMgr = SubscriptionManager
							.getInstance();
					subscriptionMgr.update(mangaId);
				}
			}
		}
	}

	/**
	 * Values above 1048576 are divided by 1024 twice and tagged GB, others once and tagged MB; for
	 * example 2097152 gives 2.00GB and 204800 gives 200.00MB.
	 */
	static String formatSize(int size) {
		if (size > 1024 * 1024) {
			float float_size = (size) / 1024f / 1024f;
			return String.format("%.2f", float_size) + "GB";
		} else {
			float float_size = (size) / 1024f;
			return String.format("%.2f", float_size) + "MB";
		}
	}

	/**
	 * A blank or whitespace-only author opens nothing; otherwise the trimmed name is passed on.
	 */
	static void openAuthor(ActivityDetail2 detail, String author) {
		if (!author.trim().equals("")) {
			Intent intent = new Intent(detail, ActivityAuthor.class);
			intent.putExtra("author", author.trim());
			detail.startActivity(intent);
		}
	}

	/**
	 * Action 0 is passed along with download true, so on success the download path runs instead of
	 * the viewer.
	 */
	static void downloadAll(ActivityDetail2 detail) {
		detail.purchaseAndOpen(0, true);
	}

	static void saveProgress(ActivityDetail2 detail) {
		detail.saveChapterList(false);
	}

	/**
	 * The connection is kept in serviceConnection so onDestroy can release it and unbind.
	 */
	static void connectService(ActivityDetail2 detail) {
		Intent intent = new Intent(detail, ServiceMain.class);
		detail.serviceConnection = new ServiceConnectionImpl(detail);
		detail.bindService(intent, detail.serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Order of checks: an open action menu is closed first, then the download panel, and only then
	 * is the activity left, with a result if one was asked for.
	 */
	@Override
	public void onBackPressed() {
		if (actionMenu.dismiss()) {

		} else if (editMode) {
			hideDownloadView();
		} else if (!returnToResult) {
			super.onBackPressed();
		} else {
			finishWithResult();
		}
	}

	/**
	 * Returns 0 when the network is usable, or the id of the error text after showing it in a
	 * dialog; callers go on only for 0 or less.
	 */
	private int checkNetworkState() {
		int res = 0;

		if (!AppConfig.isNetworkConnected()) {
			res = R.string.error_network_no_connection;
		} else if (AppConfig.isWifiUnavailable()) {
			res = R.string.error_network_no_wifi;
		}

		if (res > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(res));
			builder.setCancelable(false);
			builder.setPositiveButton(
					getResources().getString(R.string.common_ok),
					new ErrorDialogListener(this));
			builder.show();
		}
		return res;
	}

	/**
	 * Before opening the viewer it stores the chapter as read progress and saves the chapter
	 * order, so the viewer starts from the stored state.
	 */
	final void openViewer(int selectedChapter) {
		if (checkNetworkState() <= 0) {
			subscribeChapter(selectedChapter, true);
			saveChapterList(false);
			Intent intent = new Intent(this, ActivityViewPicture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle b = new Bundle();
			b.putInt("mangaid", mangaId);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			if (!actionMenu.dismiss()) {
				if (editMode) {
					hideDownloadView();
					break;
				}
				finishWithResult();
			}
			break;
		case R.id.btn_toggle_chapter:
			if (editMode) {
				if (chapterToggleButton.getText().equals(getString(R.string.select_all))) {
					downloadView.selectAll();
				} else {
					downloadView.deselectAll();
				}
			} else {
				showDownloadView();
				break;
			}
			break;
		case R.id.btn_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			int totalSize = downloadView.getTotalSize();
			// A total above 102400 picks the full-delete wording; for example 204800 shows the
			// full text with 200.00MB.
			String text = String.format(
					getString(totalSize > 1024 * 100 ? R.string.delete_file_full_confirm
							: R.string.delete_file_confirm),
					formatSize(totalSize));
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.common_ok),
					new DeleteConfirmListener(this));
			builder.setNegativeButton(getString(R.string.common_cancel), null);
			builder.show();
			break;
		case R.id.detail_btn_download:
			// The button is disabled before the database work and only re-enabled if the add
			// fails.
			downloadButton.setEnabled(false);
			downloadButton
					.setTextColor(-5130048);
			LocalDatabase db = new LocalDatabase();
			boolean dbStatus = db.open(this);
			boolean resultSuccess = false;
			if (dbStatus) {
				MangaRecord record = db.query(mangaId);
				db.close();
				if (record == null) {
					resultSuccess = DownloadHelper.add(this, mangaId,
							mangaTitle, 0, "", referUrl);
				} else {
					resultSuccess = DownloadHelper.addExisting(this, mangaId);
				}
			}
			// Cleared so that saveChapterList, which skips when a save is pending, runs again for
			// this download.
			pendingSave = false;
			saveChapterList(true);
			int resultText = 0;
			if (resultSuccess) {
				resultText = R.string.detail_download_success;
			} else {
				resultText = R.string.detail_download_fail;
			}
			Toast toast = Toast
					.makeText(getApplicationContext(),
							getString(resultText),
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			if (resultSuccess) {
				downloadButton
						.setText(R.string.common_downloaded);
			} else {
				downloadButton.setText(R.string.common_download);
				downloadButton
						.setTextColor(-11046372);
				downloadButton.setEnabled(true);
			}
			break;
		case R.id.detail_btn_read:
			// Read continues from readIndex, which onResume fills from the database.
			int chapter = readIndex;
			int chapterState = gridView.getChapterState(chapter);
			// States 0, 1 and 5 need an account check before reading
			if (chapterState != 5 && chapterState != 1
					&& chapterState != 0) {
				openViewer(chapter);
			} else {
				purchaseAndOpen(chapter, false);
			}
			break;
		}
	}

	/**
	 * A type 2 item is labelled with the volume mark; other types put their number into the manga
	 * or short mark. The task text is that label and the chapter title on two lines, and the grid
	 * shows the chapter in state 1 at once.
	 */
	private void downloadChapter(ChapterItem chapterItem) {
		String format;
		if (chapterItem.type == 2) {
			format = getResources().getString(R.string.mark_volume);
		} else {
			String msg = getResources().getString(
					chapterItem.type == 0 ? R.string.mark_manga
							: R.string.mark_short);
			format = String.format(msg, chapterItem.number);
		}
		service.addTask(mangaId, chapterItem.id, this.mangaTitle,
				String.format("%s\n%s", new Object[] { format, chapterItem.title }),
				"", 0, 0);
		gridView.updateChapterState(chapterItem.id, 1, 0, 0);
	}

	/**
	 * Treats an item as downloaded when its type is 2.
	 */
	private boolean isDownloaded(int index) {
		ChapterItem item = (ChapterItem) downloadView.items.get(index);
		return item.type == 2;
	}

	/**
	 * True when the item's id is a key in the download view's selected map.
	 */
	private boolean isInCache(int index) {
		ChapterItem item = (ChapterItem) downloadView.items.get(index);
		return downloadView.selected.get(item.id) != null;
	}

	/**
	 * Looks up the item's ChapterState by id in downloadInfos and reports state 0.
	 */
	private boolean isLocked(int index) {
		ChapterItem item = (ChapterItem) downloadView.items.get(index);
		ChapterState state = (ChapterState) downloadView.downloadInfos
				.get(item.id);
		return state.state == 0;
	}

	/**
	 * Disables the button with the downloaded text when the database holds this manga, and enables
	 * it otherwise; if the database won't open, it shows as not downloaded.
	 */
	final void refreshFavoriteButton() {
		if (downloadButton != null) {
			int mangaId = this.mangaId;
			LocalDatabase db = new LocalDatabase();
			boolean result = false;
			boolean dbStatus = db.open(this);
			if (dbStatus) {
				result = db.contains(mangaId);
				db.close();
			}
			if (result) {
				downloadButton.setEnabled(false);
				downloadButton
						.setTextColor(-5130048);
				downloadButton.setText(R.string.common_downloaded);
			} else {
				downloadButton.setEnabled(true);
				downloadButton
						.setTextColor(-11046372);
				downloadButton.setText(R.string.common_download);
			}
		}
	}

	/**
	 * Items are queued in two passes from the last index down, first those not counted as
	 * downloaded and then those that are, so the first group reaches the service first. Without
	 * isVip only selected items are queued; with isVip only locked ones. firstItem keeps the
	 * highest queued index, and the grid scrolls there; resultCode becomes 8 for the caller.
	 */
	private void downloadChapters(boolean isVip) {
		// If there is no network or wifi is required but down, ignore the request
		int result = checkNetworkState();
		if (result <= 0) {
			subscribeChapter(0, false);
			subscribed = false;
			saveChapterList(true);
			int total = downloadView.items.size();
			int firstItem = -1;
			int i;
			ChapterItem item;
			for (i = total - 1; i >= 0; i--) {
				if (isVip && !isDownloaded(i) && isLocked(i) || !isVip
						&& isInCache(i) && !isDownloaded(i)) {
					if (firstItem == -1) {
						firstItem = i;
					}
					item = (ChapterItem) downloadView.items.get(i);
					downloadChapter(item);
				}
			}

			for (i = total - 1; i >= 0; i--) {
				if (isVip && isDownloaded(i) && isLocked(i) || !isVip
						&& isInCache(i) && isDownloaded(i)) {
					if (firstItem == -1) {
						firstItem = i;
					}
					item = (ChapterItem) downloadView.items.get(i);
					downloadChapter(item);
				}
			}
			resultCode = 8;
			hideDownloadView();
			if (firstItem != -1) {
				gridView.scrollToChapter(firstItem);
			}
		}
	}

	/**
	 * Needs a bound service; before binding nothing is queried.
	 */
	final void loadComments() {
		if (service != null) {
			StateCallback callback = new StateCallback(this);
			service.queryBooks(mangaId, callback);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail2);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Width and height in inches from pixels over dpi; for example 1080 by 1920 pixels at 480
		// dpi gives 2.25 and 4, so the diagonal is about 4.59.
		screenDiagonal = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2)
				+ Math.pow(dm.heightPixels / dm.ydpi, 2));

		View v = getLayoutInflater().inflate(R.layout.item_detail_header, null);
		
		headerView = (RelativeLayout) v.findViewById(R.id.detail_header);
		gridView = ((ViewDetailGrid) findViewById(R.id.detail_grid));

		// The header must be added before setup, and the header buttons are then looked up inside
		// it.
		gridView.addHeaderView(headerView);

		gridView.setup();
		gridView.setIViewDetailGrid(this);

		sizeButton = (Button) findViewById(R.id.btn_delete);
		sizeButton.setOnClickListener(this);

		downloadButton = (Button) headerView.findViewById(R.id.detail_btn_download);
		readButton = (Button) headerView.findViewById(R.id.detail_btn_read);

		downloadButton.setOnClickListener(this);
		readButton.setOnClickListener(this);
		downloadPanel = ((RelativeLayout) findViewById(R.id.detail_download_panel));
		statusText = ((TextView) findViewById(R.id.panel_status));
		authorText = ((TextView) findViewById(R.id.detail_author));
		downloadView = ((ViewDetailDownload) findViewById(R.id.detail_downloads));
		downloadView.setListener(new DownloadCallback(this));

		Intent intent = getIntent();
		mangaId = intent.getIntExtra("mangaId", 0);
		returnToResult = intent.getBooleanExtra("result", false);

		subscribed = SubscriptionManager.getInstance().isSubscribed(mangaId);

		if (getIntent().getBooleanExtra("fromNet", false)) {
			subscribed = true;

		}

		// A msg_Ext string, when present, replaces the id, and the refer and analytics report
		// below use that replaced id.
		if (getIntent().getStringExtra("msg_Ext") != null) {
			mangaId = Integer
					.valueOf(getIntent().getStringExtra("msg_Ext"));
		}

		statusBox = (ViewDownloadStatusBox) findViewById(R.id.download_status_box);
		statusBox.init();
		statusBox.setIDownloadStatusBoxBtn(this);

		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);
		chapterToggleButton = ((Button) findViewById(R.id.btn_toggle_chapter));
		chapterToggleButton.setOnClickListener(this);

		AnalyticsManager.getInstance().attach(this);

		int mangaId = this.mangaId;
		int refer = intent.getIntExtra("refer",
				ReferSource.DEFAULT);
		ReferSource.setRefer(mangaId, refer);
		List params = new ArrayList();
		params.add(new BasicNameValuePair("mgid", Integer.toString(mangaId)));
		params.add(new BasicNameValuePair("refer", Integer
				.toString(refer)));
		AnalyticsManager.getInstance()
				.report("detail.htm", params, 0);

		actionMenu = new ActionMenuHelper(this);

		loadTask = new LoadTask(this);
		// Loading starts last, after every view and listener it may touch is set up.
		loadTask.load();
	}

	@Override
	protected void onDestroy() {
		AnalyticsManager.getInstance().detach();
		LoadTask loadTask = this.loadTask;
		// A running load is cancelled before the views it updates are released and set to null.
		if (loadTask.runningTask != null) {
			loadTask.runningTask.cancel(true);
		}
		this.loadTask = null;
		downloadView.reset();
		downloadView = null;
		gridView.release();
		gridView = null;

		if (serviceConnection != null) {
			serviceConnection.release();
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		AnalyticsManager.pause(this);
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Opens or closes the custom action menu; returning false keeps the system menu from
		// showing.
		actionMenu.toggle();
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsManager.resume(this);
		LocalDatabase db = new LocalDatabase();
		MangaRecord record;
		boolean dbStatus = db.open(this);
		if (dbStatus) {
			record = db.query(mangaId);
			db.close();
		} else {
			record = null;
		}
		// Any chapter index above 0 counts as reading in progress and switches the button to
		// continue.
		readIndex = (record != null ? record.chapterIndex : 0);
		readButton.setText((readIndex > 0 ? R.string.detail_read_continue
				: R.string.detail_read_start));
		refreshFavoriteButton();
		// gridView is null only after onDestroy, so this guards late calls.
		if (gridView != null) {
			gridView.setLastChapter(readIndex);
			gridView.refreshAdapter();
			loadComments();
		}
	}

	@Override
	public final void onRetry(int position) {
		loadTask.load();
	}

	@Override
	public final void onChapterProgress(int mangaId, int chapterId) {
		if (mangaId == this.mangaId) {
			runOnUiThread(new ChapterProgressRunnable(this, chapterId));
		}
	}

	@Override
	public final void onChapterUpdate(int mangaId, int chapterId, int jpgCount) {
		if (mangaId == this.mangaId) {
			runOnUiThread(new ChapterReadyRunnable(this, jpgCount,
					chapterId));
		}
	}

	@Override
	public final void onChapterReady(int chapterId, int status) {
		// States 0, 1, 4 and 5 need an account check before reading
		if (status != 5 && status != 1
				&& status != 0 && status != 4) {
			openViewer(chapterId);
		} else {
			purchaseAndOpen(chapterId, false);
		}
	}

	@Override
	public final void onDownloadProgress(int mangaId, int chapterId,
			long downloadedBytes, long jpgCount, int status) {
		if (mangaId == this.mangaId) {
			runOnUiThread(new DownloadProgressRunnable(this, chapterId,
					jpgCount, downloadedBytes));
		}
	}
}
