package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.AppConfig;
import cn.elvetro.manga.logic.BitmapCache;
import cn.elvetro.manga.logic.BitmapListener;
import cn.elvetro.manga.logic.StatsTracker;
import cn.elvetro.manga.logic.TicketActionListener;
import cn.elvetro.manga.logic.TicketItem;
import cn.elvetro.manga.logic.TicketManager;
import cn.elvetro.manga.logic.UserSettings;
import app.support2.ScreenUtil;
import app.support2.FileUtil;
import app.util.BukaUtils;

/**
 * Shows the signed-in user's tickets in a gallery and lets a ticket image
 * be saved and shared.
 */
public class ActivityUserTicket extends BukaTranslucentActivity implements
		View.OnClickListener, TicketActionListener, BitmapListener,
		MenuListener {
	int galleryTop;
	int galleryOffset = 0;
	int galleryBottom = 0;
	/**
	 * Gallery position to show first: the ticket whose order matches the "key_order" extra, or 0
	 * when no ticket matches.
	 */
	int selectedIndex;
	int orderId;
	/**
	 * True only when the requested order was found in the stored tickets.
	 */
	boolean hasInitialSelection = false;
	int currentPosition = 0;
	int ticketIndex;
	private int userId;
	List tickets;
	TicketManager ticketManager;
	TicketAdapter ticketAdapter;
	BitmapCache bitmapCache;
	private LoadTicketsTask loadTask;
	private ShareHelper shareHelper;
	private TicketOptionsDialog optionsDialog;
	private TicketActionDialog actionDialog;
	ViewTicketGallery ticketGallery;
	ProgressBar progressBar;
	TextView emptyText;
	private TextView listHint;

	// Navigation
	private ImageView backButton;
	private ImageView shareButton;

	/**
	 * Given a ticket ID, return its position in the ticket list.
	 * Returns -1 if not found.
	 *
	 * @param ticketId the ticket ID to search for
	 * @return the position index, or -1 if not found
	 */
	private int findIndexByKey(String ticketId) {
		if (tickets == null || tickets.size() == 0) {
			return -1;
		}

		for (int i = 0; i < tickets.size(); i++) {
			TicketItem ticket = (TicketItem) tickets.get(i);
			if (ticket.ticketId.equals(ticketId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Convert an integer order ID to zero-padded string format.
	 * Example: buildPaddedName(123, "ticket_") returns "ticket_0000000123"
	 *
	 * @param orderId the order ID to format
	 * @param prefix the prefix string
	 * @return the formatted string
	 */
	private String buildPaddedName(int orderId, String prefix) {
		// Worked example: 123 with "ticket_" gives "ticket_0000000123". A negative id keeps its
		// sign inside the width of 10, so -5 gives "ticket_-000000005".
		return prefix + String.format("%010d", orderId);
	}

	/**
	 * Update the empty state view based on loading result and data availability.
	 *
	 * @param errorCode the error code from loading operation
	 */
	void updateEmptyView(int errorCode) {
		if (emptyText == null || listHint == null) {
			return;
		}

		// The gallery hint and the empty message are never shown together. The message is set only
		// when there are no tickets.
		if (tickets != null && !tickets.isEmpty()) {
			// We have tickets - show list and hide empty view
			emptyText.setVisibility(View.GONE);
			listHint.setVisibility(View.VISIBLE);
		} else {
			// No tickets - show empty view with appropriate error message
			emptyText.setVisibility(View.VISIBLE);
			listHint.setVisibility(View.GONE);

			// 301, 0 and -1 each have their own string. Any other code is formatted into the
			// generic error text so it stays visible to the user.
			switch (errorCode) {
				case 301 :
					emptyText.setText(R.string.ticket_hint_expired);
					break;
				case 0 :
					emptyText.setText(R.string.ticket_hint_think);
					break;
				case -1 :
					emptyText.setText(R.string.ticket_error_network);
					break;
				default :
					emptyText.setText(String.format(
							getString(R.string.ticket_error_other), errorCode));
					break;
			}
		}
	}

	/**
	 * Display the ticket options dialog (save/share options).
	 *
	 * @param ticket the ticket item being acted upon
	 */
	private void showOptionsDialog(TicketItem ticket) {
		// The dialog is built once and reused. The ticket argument is not passed to it; save and
		// share act on currentPosition instead.
		if (optionsDialog == null) {
			optionsDialog = new TicketOptionsDialog(this);
			optionsDialog.setMenuListener(this);
			optionsDialog.setCancelable(true);
			optionsDialog.setCanceledOnTouchOutside(true);
		}
		optionsDialog.show();
	}

	/**
	 * Handler for ticket action type 3; does nothing.
	 *
	 * @param ticket the ticket item
	 */
	private void onEmptyAction(TicketItem ticket) {
	}

	/**
	 * Share a ticket image file to QQ.
	 *
	 * @param filePath the path to the image file to share
	 */
	private void shareToQQ(String filePath) {
		String QQPackage = "com.tencent.mobileqq";
		String QQActivity = "com.tencent.mobileqq.activity.JumpActivity";
		QQActivity = BukaUtils.findMatchingActivity(this,
				BukaUtils.getShareIntent(), QQPackage, QQActivity);

		// An empty name means no matching activity in that package takes the share intent, so
		// nothing is started.
		if (TextUtils.isEmpty(QQActivity)) {
			Toast.makeText(this, getString(R.string.ticket_qq_not_found),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(QQPackage)
				&& !TextUtils.isEmpty(QQActivity)) {
			Intent shareIntent = new Intent("android.intent.action.SEND");
			shareIntent.setType("image/png");
			// The image is shared as a file URI to the saved PNG.
			shareIntent.putExtra("android.intent.extra.STREAM",
					Uri.fromFile(new File(filePath)));
			shareIntent.setComponent(new ComponentName(QQPackage, QQActivity));
			startActivity(shareIntent);
		}
	}

	/**
	 * Save a ticket bitmap to file at the given path.
	 *
	 * @param position the ticket position in the list
	 * @param filePath the destination file path
	 * @return true if successful, false otherwise
	 */
	private boolean saveBitmapToFile(int position, String filePath) {
		Bitmap bitmap = getTicketBitmap(position);

		if (bitmap == null) {
			return false;
		}

		// The file is prepared before the stream opens on it.
		FileUtil.ensureParentDirs(filePath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			if (out != null) {
				// PNG is lossless, so the quality value of 80 has no effect. The stream is closed
				// only when compress and flush succeed; any exception makes the method return
				// false.
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
				out.flush();
				out.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			// Reported to the caller as a failed save
		} catch (IOException e) {
			// Reported to the caller as a failed save
		}

		return false;
	}

	/**
	 * Given a ticket order ID, return its position in the ticket list.
	 *
	 * @param orderId the ticket order ID to search for
	 * @return the position index, or -1 if not found
	 */
	private int findIndexByOrder(int orderId) {
		if (tickets == null || tickets.size() == 0) {
			return -1;
		}

		for (int i = 0; i < tickets.size(); i++) {
			TicketItem ticket = (TicketItem) tickets.get(i);
			if (ticket.orderId == orderId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Initialize views and their listeners.
	 * Should be called after all layout and data calculations are complete.
	 */
	private void initViews() {
		// Back button
		backButton = (ImageView) findViewById(R.id.btnLayoutTopbarLeftButton);
		backButton.setOnClickListener(this);

		// Share button
		shareButton = (ImageView) findViewById(R.id.btnLayoutTopbarRightButton);
		shareButton.setOnClickListener(this);

		// Ticket gallery
		ticketGallery = (ViewTicketGallery) findViewById(R.id.gallery_user_ticket);
		ticketGallery.setAdapter(ticketAdapter);
		if (selectedIndex >= 0 && selectedIndex < ticketAdapter.getCount()) {
			ticketGallery.setSelection(selectedIndex);
		}
		ticketGallery.setOnItemLongClickListener(new TicketLongClickListener(
				this));
		ticketGallery.setOnItemSelectedListener(new TicketSelectListener(this));

		// Loading and hint views
		progressBar = (ProgressBar) findViewById(R.id.progress_ticket_loading);
		emptyText = (TextView) findViewById(R.id.text_ticket_hint);
		listHint = (TextView) findViewById(R.id.text_ticket_gallery_left_hint);

		if (listHint != null && tickets != null && !tickets.isEmpty()) {
			listHint.setVisibility(View.VISIBLE);
		} else {
			listHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Display the ticket detail dialog showing full ticket information.
	 *
	 * @param ticket the ticket item to display
	 */
	private void showTicketDetail(TicketItem ticket) {
		if (actionDialog == null) {
			actionDialog = new TicketActionDialog(this);
		}
		actionDialog.setTicket(ticket);
		actionDialog.show();
	}

	/**
	 * Retrieve the bitmap representation of the ticket view at the given position.
	 *
	 * @param position the ticket position in the list
	 * @return the bitmap, or null if unavailable
	 */
	private Bitmap getTicketBitmap(int position) {
		Bitmap bitmap = null;
		// tickets must be non-null here, because only the position is range-checked.
		if (position >= 0 && position < tickets.size()) {
			int firstVisible = ticketGallery.getFirstVisiblePosition();
			int lastVisible = ticketGallery.getLastVisiblePosition();
			View ticketView = null;

			// A visible position maps to a child by its offset from the first visible one. For
			// example, first visible 4 and position 6 give child 2. Off-screen positions get a new
			// view from the adapter.
			if (firstVisible <= position && position <= lastVisible) {
				ticketView = ticketGallery.getChildAt(position - firstVisible);
			} else {
				ticketView = ticketGallery.getAdapter().getView(position,
						null, ticketGallery);
			}

			if (ticketView != null) {
				// The returned bitmap is the view's own drawing cache, not a separate copy made
				// here.
				ticketView.setDrawingCacheEnabled(true);
				bitmap = ticketView.getDrawingCache();
			}
		}
		return bitmap;
	}

	/**
	 * Calculate layout sizes and positions based on screen size and density.
	 * Should be called in onCreate before initViews.
	 */
	private void computeLayoutSizes() {
		// Base dimensions in DP
		final float TOP_BAR_HEIGHT_DP = 98.0F;
		final float BOTTOM_BAR_HEIGHT_DP = 60.0F;
		final float UI_BOTTOM_HEIGHT_DP = 69.0F;
		final float TICKET_ROW_HEIGHT_DP = 50.0F;

		// Convert DP to pixels
		int topBarHeight = ScreenUtil.dpToPx(TOP_BAR_HEIGHT_DP, this);
		int bottomBarHeight = ScreenUtil.dpToPx(BOTTOM_BAR_HEIGHT_DP, this);
		int uiBottomHeight = ScreenUtil.dpToPx(UI_BOTTOM_HEIGHT_DP, this);
		int ticketRowHeight = ScreenUtil.dpToPx(TICKET_ROW_HEIGHT_DP, this);

		// Get screen dimensions
		int screenWidth = ScreenUtil.getDisplayWidth(this);
		int totalHeight = ScreenUtil.getDisplayHeight(this);
		int statusBarHeight = Resources.getSystem().getDimensionPixelSize(
				Resources.getSystem().getIdentifier("status_bar_height",
						"dimen", "android"));
		// Height left below the top bar and status bar. For example, 1920 - 294 - 72 = 1554 px at
		// 3x density.
		int availableHeight = totalHeight - topBarHeight - statusBarHeight;

		// Shrink the gallery size when it does not fit into the available height
		int defaultTop = screenWidth - bottomBarHeight;
		if (defaultTop + uiBottomHeight + ticketRowHeight > availableHeight) {
			defaultTop = availableHeight - uiBottomHeight - ticketRowHeight;
		}

		galleryOffset = defaultTop;
		// galleryTop and galleryOffset share the same value, and galleryBottom lies one ticket row
		// below them.
		galleryBottom = galleryOffset + ticketRowHeight;
		galleryTop = galleryOffset;
	}

	/**
	 * Start the task that loads the user's tickets.
	 */
	private void startLoading() {
		// Needs a logged-in user; the user's uid and key are passed to the load task.
		int uid = AccountManager.getInstance().getUser().getUid();
		String userKey = AccountManager.getInstance().getUser().getUserKey();
		loadTask = new LoadTicketsTask(this, uid, userKey);
		loadTask.start((Object[]) new Void[0]);
	}

	/**
	 * Apply screen brightness based on current time and ticket state.
	 * Sets brightness to full if current time is between 8:00 and 20:00
	 * and the ticket manager reports a ticket for today's date.
	 */
	private void applyBrightness() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		// Applies from 08:00 through 19:59 local time, as 20 is excluded.
		if (hour >= 8 && hour < 20) {
			Date today = calendar.getTime();
			if (ticketManager == null) {
				ticketManager = new TicketManager(this);
			}
			// The date is formatted as yyyy-MM-dd in the default time zone.
			String dateString = new SimpleDateFormat("yyyy-MM-dd")
					.format(today);
			if (ticketManager.hasTicketForDate(userId, dateString)) {
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.screenBrightness = 1.0F;
				getWindow().setAttributes(params);
			}
		}
	}

	/**
	 * Navigate back to previous activity.
	 */
	private void goBack() {
		finish();
	}

	/**
	 * Open the "Used Tickets" activity to view previously used tickets.
	 */
	private void openQQShare() {
		// Despite its name, this opens the used-ticket list and passes the uid and user key as
		// extras.
		Intent intent = new Intent(this, ActivityUsedTicketList.class);
		intent.putExtra("key_uid", AccountManager.getInstance().getUser().getUid());
		intent.putExtra("key_user_key", AccountManager.getInstance().getUser().getUserKey());
		startActivity(intent);
	}

	/**
	 * Build the file path for a temporary share image.
	 * Format: {ticket image dir}/yyyy_MM_dd_HH_mm_ss.png
	 *
	 * @return the full file path
	 */
	private String buildImagePath() {
		// Names have one-second resolution, so two saves within the same second write to the same
		// path.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String fileName = dateFormat.format(new Date()).toString() + ".png";
		// Files here are temporary, because onDestroy deletes the whole directory.
		return AppConfig.getTicketImageDir() + fileName;
	}

	/**
	 * Save ticket image and share via QQ.
	 */
	private void saveAndShareToQQ() {
		String imagePath = buildImagePath();
		if (saveBitmapToFile(currentPosition, imagePath)) {
			shareToQQ(imagePath);
		}
	}

	/**
	 * Save ticket image and share via generic share dialog.
	 */
	private void saveAndShare() {
		String imagePath = buildImagePath();
		if (saveBitmapToFile(currentPosition, imagePath)) {
			if (shareHelper == null) {
				shareHelper = new ShareHelper(this);
			}
			shareHelper.shareImage(imagePath);
		}
	}

	/**
	 * Handle ticket action triggered from the adapter.
	 *
	 * @param position the ticket position in the gallery
	 * @param ticketId the ticket ID
	 * @param action the action type
	 */
	@Override
	public void onTicketAction(int position, String ticketId, int action) {
		// Positions from the adapter are checked against the current list before use. An unknown
		// action does nothing.
		if (tickets == null || tickets.isEmpty() || position < 0
				|| position >= tickets.size()) {
			return;
		}

		TicketItem ticket = (TicketItem) tickets.get(position);

		switch (action) {
			case 1 :
				// Show ticket detail
				showTicketDetail(ticket);
				break;
			case 2 :
				// Show options dialog (save/share)
				showOptionsDialog(ticket);
				break;
			case 3 :
				onEmptyAction(ticket);
				break;
		}
	}

	/**
	 * Handle bitmap loaded callback from BitmapCache.
	 * Updates the corresponding ticket view with the loaded QR code.
	 *
	 * @param ticketId the ticket ID
	 * @param bitmap the loaded bitmap
	 */
	@Override
	public void onQRCodeReady(String ticketId, Bitmap bitmap) {
		if (ticketGallery == null || bitmap == null || bitmapCache == null) {
			return;
		}

		int firstVisible = ticketGallery.getFirstVisiblePosition();
		int lastVisible = ticketGallery.getLastVisiblePosition();

		// An empty gallery reports last < first, so there is nothing to update.
		if (lastVisible < firstVisible) {
			return;
		}

		// Example: visible positions 3..5 give a range of 2 and a window of 1..7. Tickets outside
		// the window are ignored, and the cache is trimmed toward 6 entries.
		int visibleRange = lastVisible - firstVisible;
		int maxVisible = lastVisible + visibleRange;
		int minVisible = firstVisible - visibleRange;
		int index = findIndexByKey(ticketId);

		if (index >= 0 && index < tickets.size() && index >= minVisible
				&& index <= maxVisible) {
			// Manage cache size before adding
			for (int i = 0; i < tickets.size(); i++) {
				if (bitmapCache.size() <= visibleRange * 3) {
					break;
				}
				if (i < minVisible || i > maxVisible) {
					TicketItem item = (TicketItem) tickets.get(i);
					bitmapCache.remove(item.ticketId);
				}
			}

			// Cache the loaded bitmap
			bitmapCache.put(ticketId, bitmap);

			// Update the ViewQRCode
			String qrTag = String.format("qrcode_%d", index);
			ViewQRCode qrCodeView = (ViewQRCode) ticketGallery.findViewWithTag(qrTag);
			if (qrCodeView != null) {
				qrCodeView.setQRCodeBitmap(bitmap);
			}
		}
	}

	/**
	 * Handle share choice from TicketOptionsDialog.
	 *
	 * @param which the dialog button index (0 = QQ, 1 = Other)
	 */
	@Override
	public void onShareChoice(int which) {
		switch (which) {
			case 0 :
				optionsDialog.dismiss();
				saveAndShareToQQ();
				break;
			case 1 :
				optionsDialog.dismiss();
				saveAndShare();
				break;
		}
	}

	/**
	 * Handle click events on UI elements.
	 *
	 * @param view the clicked view
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.btnLayoutTopbarLeftButton) {
			// Back button
			goBack();
		} else if (id == R.id.btnLayoutTopbarRightButton) {
			// Used tickets button
			openQQShare();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_user);

		// finish() does not stop onCreate by itself, so return right after it.
		if (!AccountManager.getInstance().isLoggedIn()) {
			finish();
			return;
		}

		userId = AccountManager.getInstance().getUser().getUid();
		orderId = getIntent().getIntExtra("key_order", 0);
		ticketManager = new TicketManager(this);
		tickets = ticketManager.getTickets(userId);
		// The extra defaults to 0 when absent, which usually matches no order and leaves the
		// selection at 0.
		selectedIndex = findIndexByOrder(orderId);
		if (selectedIndex < 0) {
			selectedIndex = 0;
		} else {
			hasInitialSelection = true;
		}

		ticketAdapter = new TicketAdapter(this);
		bitmapCache = new BitmapCache();
		bitmapCache.init(3, this);

		// Initialize layout calculations before views
		computeLayoutSizes();

		// Initialize UI components
		initViews();

		// Start loading and apply initial state
		startLoading();
		applyBrightness();

		UserSettings.getInstance().setTicketFlag(this,
				AccountManager.getInstance().getUser().getUid(), false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the share images saved while this activity was open.
		FileUtil.deletePath(AppConfig.getTicketImageDir());

		if (ticketManager != null) {
			ticketManager.close();
			ticketManager = null;
		}

		if (bitmapCache != null) {
			bitmapCache.release();
			bitmapCache = null;
		}

		if (loadTask != null) {
			// Cancels the load so its result is not delivered after teardown.
			loadTask.cancel(true);
			loadTask = null;
		}

		if (optionsDialog != null) {
			optionsDialog = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onResume(this);
	}
}
