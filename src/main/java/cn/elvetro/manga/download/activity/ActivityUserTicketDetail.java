/*
 * Shows the signed-in user's tickets as swipeable cards in a ViewPager. Each card has a front with
 * a generated QR code and status, and a back with details, and the two faces flip with a 3D
 * rotation. Tickets come either from the network through LoadTicketTask, which stores them in
 * TicketDao and reads them back, or straight from the local store by user and show id. QR bitmaps
 * are requested from ImageLoader and shown later through showQrcode, found by view tags. Saving a
 * card opens a choice dialog while SaveTicketTask writes a PNG snapshot, and onIndexChanged and
 * SaveTicketTask meet in performPendingAction, in whichever order they finish.
 */
package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.badge.BadgeCounter;
import app.stat.event.ShareTicketEvent;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.ComicChapter;
import cn.elvetro.manga.logic.ImageLoader;
import cn.elvetro.manga.logic.IndexListener;
import cn.elvetro.manga.logic.ItemListResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.TicketDao;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.dialog.ImageChoiceDialog;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.Rotate3dAnimation;
import app.util.BukaUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ActivityUserTicketDetail extends BukaTranslucentActivity implements ImageLoader.LoadCallback,
		IndexListener {
	public static final int NO_VALUE = 0;
	private TicketDao ticketStore;
	private int userId;
	private int comicShowId;
	/**
	 * A value of 1 loads tickets from the network; any other value reads the local store.
	 */
	private int entryFrom;
	/**
	 * Backs the pager. The network path replaces it after a successful load.
	 */
	private List<ComicChapter> tickets;

	private TextView emptyText;
	private ProgressBar progressBar;

	private ViewPager pager;
	private TextView pageIndicator;
	/**
	 * Index of the selected page, set by onPageSelected. Click handlers use it to build the tags
	 * that locate the current card's views.
	 */
	private int currentPosition;

	/**
	 * The QR size is computed from the first page built, then reused for every later page.
	 */
	private boolean measureNeeded = true;
	private int qrSize;

	private int logoSize;

	private ImageLoader qrManager;

	/**
	 * Pages removed by destroyItem wait here for reuse by instantiateItem. Each one carries its
	 * TicketItemHolder as its tag.
	 */
	private LinkedList<View> recycledViews = new LinkedList<View>();
	/**
	 * Compared with each ticket's pageCount to choose the page shown first.
	 */
	private int orderKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_ticket_detail);
		if (UserManager.getInstance().isLoginValid() == false) {
			finish();
		}
		userId = UserManager.getInstance().getUser().getUserId();
		// Extras are written by launch. The defaults are local mode, show id -1 and order key 0.
		entryFrom = getIntent().getIntExtra("from", 0);
		comicShowId = getIntent().getIntExtra("comic_show_id", -1);
		orderKey = getIntent().getIntExtra("key_order", 0);

		qrManager = new ImageLoader();
		// Passes this activity, which implements ImageLoader.LoadCallback, to the loader.
		qrManager.configure(3, this);
		
		ticketStore = new TicketDao(this);
		Toolbar mToolbar = findViewById(R.id.toolbar);
		mToolbar.setNavigationOnClickListener(new UserTicketDetailBackListener(this));
		progressBar = (ProgressBar) findViewById(R.id.ad_operate_progress);
		emptyText = (TextView) findViewById(R.id.ad_empty_text);
		pager = (ViewPager) findViewById(R.id.ptv_pager);
		pageIndicator = (TextView) findViewById(R.id.textview_front_ticket_number);
		pageIndicator.setVisibility(View.GONE);
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// The window brightness is forced to full only from 08:00 up to 19:59 local time, and only
		// when the store holds a ticket for today. At 20:00 the hour check already fails.
		if (hour >= 8 && hour < 20) {
			Date date = c.getTime();
			if (ticketStore == null)
				ticketStore = new TicketDao(this);
			// hasTicket receives the day as a year-month-day string in this pattern.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = format.format(date);
			if (ticketStore.hasTicket(userId, dateStr)) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
				getWindow().setAttributes(lp);
			}
		}

		// Network path. The pager is built later in LoadTicketTask.onPostExecute.
		if (entryFrom == 1) {
			String sessionId = UserManager.getInstance().getUser().getSessionId();
			LoadTicketTask loadTicketTask = new LoadTicketTask(userId, sessionId);
			loadTicketTask.executeOnThreadPool(new Void[0]);
		} else {
			// Local path. The indicator starts at page 1 of the ticket count, formatted by a
			// string resource.
			tickets = ticketStore.getTicketsByUserAndShow(userId, comicShowId);
			pageIndicator.setVisibility(View.VISIBLE);
			pageIndicator.setText(ActivityUserTicketDetail.this.getString(
					R.string.ticket_detail_page_indicator,
					1,
					tickets.size()));
			if (tickets == null || tickets.size() == 0) {
				// Code 301 selects the no-ticket message in updateEmptyState.
				updateEmptyState(301);
			}
			setupPager();
		}
		BadgeCounter.getInstance().setTicketTipsFlag(this, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// LoadTicketTask checks isOpen, so a load that finishes after this close skips the store.
		ticketStore.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Hides the pager and shows a message when there are no tickets. The message depends on
	 * retCode: -1 means no network, 301 means no ticket, 0 means empty, and any other code is put
	 * into the failure text, so 5 gives the query-failure message with 5. With tickets present, it
	 * shows the pager and indicator instead.
	 */
	private void updateEmptyState(int retCode) {
		if (emptyText == null)
			return;
		if (tickets == null || tickets.isEmpty()) {
			pager.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			pageIndicator.setVisibility(View.GONE);
			switch (retCode) {
			case -1:
				emptyText.setText(R.string.tip_no_network);
				break;
			case 301:
				emptyText.setText(R.string.revise_order_no_ticket);
				break;
			case 0:
				emptyText.setText(R.string.order_manager_empty);
				break;
			default:
				emptyText.setText(String.format(
						getString(R.string.payment_tip_query_order_failure),
						retCode));
				break;
			}
		} else {
			pager.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			pageIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called once from onCreate in local mode, and after each successful network load. Every call
	 * installs a new adapter and adds another page listener.
	 */
	private void setupPager() {
		final TicketPagerAdapter adapter = new TicketPagerAdapter();
		pager.setAdapter(adapter);
		pager.setPageMargin((int) getResources().getDimension(
				R.dimen.ticket_pager_margin));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				pageIndicator.setText(ActivityUserTicketDetail.this.getString(
						R.string.ticket_detail_page_indicator,
						position + 1,
						tickets.size()));
			}
		});
		// Picks the first ticket whose pageCount equals orderKey. For example, orderKey 7 with
		// pageCounts [3, 7, 7] selects index 1. If nothing matches, setCurrentItem is not called.
		int ticketIndex = -1;
		int orderId = orderKey;
		if (tickets != null && tickets.size() != 0) {
			for (int i = 0; i < tickets.size(); i++) {
				if (tickets.get(i).pageCount == orderId) {
					ticketIndex = i;
					break;
				}
			}
		}
		if (ticketIndex >= 0 && ticketIndex < adapter.getCount()) {
			pager.setCurrentItem(ticketIndex);
		}
	}

	class TicketPagerAdapter extends PagerAdapter {

		/**
		 * The view is kept for reuse rather than dropped.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			container.removeView(v);
			recycledViews.add(v);
		}

		@Override
		public int getCount() {
			return tickets == null ? 0 : tickets.size();
		}

		@Override
		public float getPageWidth(int position) {
			// Each page fills 99% of the pager's width, with the page margin set in setupPager
			// between pages.
			return 0.99f;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses a recycled view when one exists; otherwise inflates a page and caches its
			// child views in a holder.
			ComicChapter ticket = tickets.get(position);
			View v;
			TicketItemHolder holder;
			if (recycledViews.size() == 0) {
				v = LayoutInflater.from(ActivityUserTicketDetail.this).inflate(
						R.layout.layout_user_ticket_item, container, false);
				holder = new TicketItemHolder();
				holder.frontLayout = (RelativeLayout) v
						.findViewById(R.id.layout_front);
				holder.titleText = (TextView) v.findViewById(R.id.text_title);
				holder.dateText = (TextView) v
						.findViewById(R.id.textview_front_date);
				holder.noteText = (TextView) v
						.findViewById(R.id.textview_front_note);
				holder.statusText = (TextView) v
						.findViewById(R.id.text_check_ticket);
				holder.detailText = (TextView) v
						.findViewById(R.id.text_ticket_detail);
				holder.ticketNumberText = (TextView) v
						.findViewById(R.id.textview_front_ticket_number);
				holder.qrcodeImage = (ImageView) v
						.findViewById(R.id.qrcode_image);
				holder.qrcodeLogo = (ImageView) v
						.findViewById(R.id.qrcode_logo_image);
				holder.frontBottomLayout = (LinearLayout) v
						.findViewById(R.id.layout_front_bottom);
				holder.frontContentLayout = (RelativeLayout) v
						.findViewById(R.id.layout_front_content);
				holder.backLayout = (RelativeLayout) v
						.findViewById(R.id.layout_back);
				holder.backDateText = (TextView) v
						.findViewById(R.id.textview_back_date);
				holder.noteLayout = (LinearLayout) v
						.findViewById(R.id.layout_back_notice);
				holder.noteBodyText = (TextView) v
						.findViewById(R.id.textview_back_notice);
				holder.infoText1 = (TextView) v
						.findViewById(R.id.textview_back_info_1);
				holder.infoText2 = (TextView) v
						.findViewById(R.id.textview_back_info_2);
				holder.infoText3 = (TextView) v
						.findViewById(R.id.textview_back_info_3);
				holder.backIdText = (TextView) v
						.findViewById(R.id.textview_back_id);
				holder.closeText = (TextView) v
						.findViewById(R.id.text_close);
				holder.qrcodeButton = (TextView) v
						.findViewById(R.id.text_ticket_qrcode);
				v.setTag(holder);
			} else {
				v = recycledViews.removeFirst();
				holder = (TicketItemHolder) v.getTag();
			}
			// Tags embed the ticket id, and findViewWithTag in the click handlers and flipCard
			// depends on them. A reused view gets re-tagged here, so tags from its previous ticket
			// are overwritten.
			holder.frontLayout.setTag("layout_front_" + ticket.id);
			holder.titleText.setText(ticket.source.author);
			holder.dateText.setText(BukaUtils.formatDateRange(ticket.getDisplayName(), ticket.getAlias()));
			holder.ticketNumberText.setText(String.valueOf(ticket.id));
			// The QR side is the smaller of two limits. The width limit is the screen width minus
			// 60dp. The height limit is the screen height minus 203dp and the measured heights of
			// the bottom and content layouts. For example, on 1080x1920 with 203dp giving 609px,
			// 60dp giving 180px, and a bottom of 300 and content of 400: width gives 900 and
			// height gives 611, so qrSize is 611 and logoSize is 101.
			if (measureNeeded) {
				int mHeight;
				// This local shadows the field and is copied into it below.
				int qrSize;
				holder.frontBottomLayout.measure(0, 0);
				holder.frontContentLayout.measure(0, 0);
				int bottomSize = holder.frontBottomLayout.getMeasuredHeight();
				int contentSize = holder.frontContentLayout.getMeasuredHeight();
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				mHeight = metrics.heightPixels;
				int mWidth = metrics.widthPixels;
				int topBarSize = ScreenUtil.dpToPx(203.0F, ActivityUserTicketDetail.this);
				int widthLimit = mWidth
						- ScreenUtil.dpToPx(60.0F, ActivityUserTicketDetail.this);
				int heightLimit = mHeight - topBarSize - bottomSize
						- contentSize;
				if (heightLimit > widthLimit) {
					qrSize = widthLimit;
				} else {
					qrSize = heightLimit;
				}
				ActivityUserTicketDetail.this.qrSize = qrSize;
				logoSize = ActivityUserTicketDetail.this.qrSize / 6;
				measureNeeded = false;
			}
			// QR views are tagged by coverUrl so showQrcode can find them when a bitmap arrives.
			holder.qrcodeImage.setTag("qrcode_image_" + ticket.coverUrl);
			ViewGroup.LayoutParams logoParams = holder.qrcodeLogo.getLayoutParams();
			logoParams.height = logoSize;
			logoParams.width = logoSize;
			holder.qrcodeLogo.setLayoutParams(logoParams);
			holder.qrcodeLogo.setTag("qrcode_logo_image_" + ticket.coverUrl);
			// With a cached bitmap, the QR and logo show at once. Otherwise the image is cleared,
			// the logo hidden, and generation queued: in black for status 0 and in light gray for
			// any other status.
			Bitmap bitmap = qrManager.getCached(ticket.coverUrl);
			if (bitmap != null) {
				holder.qrcodeImage.setImageBitmap(bitmap);
				holder.qrcodeLogo.setVisibility(View.VISIBLE);
			} else {
				holder.qrcodeImage.setImageBitmap(null);
				holder.qrcodeLogo.setVisibility(View.GONE);
				int gray;
				if (ticket.status != 0) {
					gray = 0xffbfbfbf;
				} else {
					gray = 0xff000000;
				}
				String id = getQRCodeFeature(ticket.id, ticket.coverUrl);
				qrManager.enqueue(ticket.coverUrl, id, qrSize, gray);
			}
			// Status 0 gets the orange "click to check" text, and only that case attaches the
			// click listener here. Statuses 1, 3 and 2 get ready, in-use and overdue text in
			// normal color.
			switch (ticket.status) {
			case 1:
				holder.statusText.setText(getString(R.string.ticket_status_ready_for_use));
				holder.statusText.setTextColor(getResources().getColor(
						R.color.normal_text));
				break;
			case 3:
				holder.statusText.setText(getString(R.string.ticket_status_in_use));
				holder.statusText.setTextColor(getResources().getColor(
						R.color.normal_text));
				break;
			case 2:
				holder.statusText.setText(getString(R.string.ticket_status_overdue));
				holder.statusText.setTextColor(getResources().getColor(
						R.color.normal_text));
				break;
			case 0:
				holder.statusText.setText(getString(R.string.ticket_status_click_check));
				holder.statusText.setTextColor(getResources().getColor(
						R.color.label_color_orange_time_limited));
				holder.statusText.setOnClickListener(clickListener);
				break;
			}
			// Tagged so setFrontDetailEnabled can find this page's detail button.
			holder.detailText.setTag("layout_front_detail_" + ticket.id);
			holder.detailText.setOnClickListener(clickListener);
			holder.backLayout.setTag("layout_back_" + ticket.id);
			holder.backDateText.setText(BukaUtils.formatDateRange(ticket.getDisplayName(),
					ticket.getAlias()));
			String notice = ticket.extra;
			// The note is hidden when the text is null, empty, or the literal string "null".
			if (notice == null || "".equals(notice)
					|| "null".equals(ticket.extra)) {
				holder.noteLayout.setVisibility(View.GONE);
				holder.noteText.setVisibility(View.GONE);
			} else {
				holder.noteLayout.setVisibility(View.VISIBLE);
				holder.noteBodyText.setText(ticket.extra);
				holder.noteText.setVisibility(View.VISIBLE);
				holder.noteText.setText(ticket.extra);
			}
			holder.infoText1.setText(ticket.source.tagline);
			holder.infoText2.setText(ticket.source.updateTime);
			holder.infoText3.setText(ticket.source.lastChapter);
			holder.backIdText.setText(ticket.coverUrl);
			holder.closeText.setOnClickListener(clickListener);
			holder.qrcodeButton.setTag("layout_back_qrcode_" + ticket.id);
			holder.qrcodeButton.setOnClickListener(clickListener);
			container.addView(v);
			return v;
		}

	}

	class TicketItemHolder {
		RelativeLayout frontLayout;
		TextView titleText;
		TextView dateText;
		TextView noteText;
		TextView statusText;
		TextView detailText;
		TextView ticketNumberText;
		ImageView qrcodeImage;
		ImageView qrcodeLogo;
		LinearLayout frontBottomLayout;
		RelativeLayout frontContentLayout;
		RelativeLayout backLayout;
		TextView backDateText;
		LinearLayout noteLayout;
		TextView noteBodyText;
		TextView infoText1;
		TextView infoText2;
		TextView infoText3;
		TextView backIdText;
		TextView closeText;
		TextView qrcodeButton;
	}

	/**
	 * onCreate constructs this task with the user id as its first argument.
	 */
	class LoadTicketTask extends ThreadPoolTask {
		private int comicId;
		private String sessionId;

		public LoadTicketTask(int comicId, String sessionId) {
			this.comicId = comicId;
			this.sessionId = sessionId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner appears only when tickets is a non-null empty list.
			if (progressBar == null || emptyText == null)
				return;
			if (tickets != null && tickets.isEmpty()) {
				emptyText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			MangaApi mangaApi = new MangaApi();
			return mangaApi.getUserTickets(comicId,
					sessionId);
		}

		@Override
		protected void onPostExecute(Object result) {
			ItemListResponse resp = (ItemListResponse) result;
			super.onPostExecute(resp);
			if (progressBar != null && tickets != null && tickets.isEmpty()) {
				progressBar.setVisibility(View.GONE);
			}
			if (resp == null) {
				updateEmptyState(-1);
			} else {
				if (resp.retCode == 0) {
					if (qrManager != null) {
						qrManager.clearCache();
					}
					if (ticketStore != null && ticketStore.isOpen()) {
						if (resp.items != null) {
							ticketStore.saveTickets(resp.items);
							tickets = ticketStore.getTicketsByUser(comicId);
							pageIndicator.setVisibility(View.VISIBLE);
							// This indicator is built by concatenation, not through the string
							// resource used elsewhere.
							pageIndicator.setText("1/" + tickets.size());
							setupPager();
						}
					}
				}
				updateEmptyState(resp.retCode);
			}
			FileUtil.showDialogFor(ActivityUserTicketDetail.this, resp);
		}
	}

	/**
	 * Dispatches on the view id. Every branch works on the ticket at currentPosition, located by
	 * tag.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_ticket_detail:
				// Disables the detail button, then turns the front to the back.
				setFrontDetailEnabled(ActivityUserTicketDetail.this, false);
				flipCard(ActivityUserTicketDetail.this, false);
				break;
			case R.id.text_check_ticket:
			{
                // Saves only while the front face of the current card is visible.
                RelativeLayout page = pager.findViewWithTag("layout_front_" + tickets.get(currentPosition).id);
				if (page.getVisibility() == View.VISIBLE) {
					saveTicketImage(ActivityUserTicketDetail.this);
				}
				break;
			}
			case R.id.text_ticket_qrcode:
				// Disables the back's QR button, then turns the back to the front.
				setBackQrcodeEnabled(ActivityUserTicketDetail.this, false);
				flipCard(ActivityUserTicketDetail.this, true);
				break;
			case R.id.text_close:
			{
				RelativeLayout page = pager
						.findViewWithTag("layout_back_"
								+ tickets.get(currentPosition).id);
				if (page.getVisibility() == View.VISIBLE) {
					// Opens the detail screen only when the back is visible and countValue is
					// positive.
					if (tickets.get(currentPosition).source.countValue > 0) {
						BukaUtils.openMangaDetailByType(ActivityUserTicketDetail.this,
								0, tickets.get(currentPosition).source.countValue,
								ReaderConstants.DETAIL_TYPE, "");
					}
				}
				break;
			}
			}
		}

	};

	/**
	 * The dialog is created once and reused, with this activity as its option listener. The save
	 * task starts while the dialog is open, and the user's choice arrives through onIndexChanged.
	 */
	static void saveTicketImage(ActivityUserTicketDetail aud) {
		if (aud.progressDialog == null) {
			aud.progressDialog = new ImageChoiceDialog(aud);
			aud.progressDialog
					.setOptionListener(aud);
		}
		aud.progressDialog.show();
		aud.new SaveTicketTask().execute(new Void[0]);
	}
	
	static void setFrontDetailEnabled(ActivityUserTicketDetail aud,
			boolean enabled) {
		TextView detailText = (TextView) aud.pager
				.findViewWithTag("layout_front_detail_"
						+ aud.tickets.get(aud.currentPosition).id);
		detailText.setEnabled(enabled);
	}

	/**
	 * A true direction turns the back to the front; false turns the front to the back. The face
	 * not yet showing is hidden first. The first 200ms half rotates the visible face, and the
	 * second half is handed to TicketFlipAnimationListener with both faces. Both halves pivot on
	 * the front's centre at depth 600.
	 */
	static void flipCard(ActivityUserTicketDetail aud, boolean direction) {
		RelativeLayout front = (RelativeLayout) aud.pager
				.findViewWithTag("layout_front_"
						+ aud.tickets.get(aud.currentPosition).id);
		RelativeLayout back = (RelativeLayout) aud.pager
				.findViewWithTag("layout_back_"
						+ aud.tickets.get(aud.currentPosition).id);
		if (direction) {
			front.setVisibility(View.GONE);
		} else {
			back.setVisibility(View.GONE);
		}
		Rotate3dAnimation rotate1;
		Rotate3dAnimation rotate2;
		float deepZ = 600.0f;
		float centerX = front.getWidth() / 2.0f;
		float centerY = front.getHeight() / 2.0f;
		if (direction) {
			rotate1 = new Rotate3dAnimation(360, 270, centerX, centerY, deepZ,
					true);
			rotate2 = new Rotate3dAnimation(90, 0, centerX, centerY, deepZ,
					false);
		} else {
			rotate1 = new Rotate3dAnimation(0, 90, centerX, centerY, deepZ,
					true);
			rotate2 = new Rotate3dAnimation(270, 360, centerX, centerY, deepZ,
					false);
		}
		rotate1.setDuration(200);
		rotate2.setDuration(200);
		rotate1.setAnimationListener(new TicketFlipAnimationListener(aud, direction,
				back, front, rotate2));
		if (direction) {
			back.startAnimation(rotate1);
		} else {
			front.startAnimation(rotate1);
		}
	}

	static void setBackQrcodeEnabled(ActivityUserTicketDetail aud,
			boolean enabled) {
		TextView qrcodeButton = (TextView) aud.pager
				.findViewWithTag("layout_back_qrcode_"
						+ aud.tickets.get(aud.currentPosition).id);
		qrcodeButton.setEnabled(enabled);
	}

	private ImageChoiceDialog progressDialog;

	/**
	 * Finds the QR and logo views by coverUrl tag. If the bitmap is null or its page is not
	 * attached, it returns without caching. Otherwise it caches the bitmap, shows it and reveals
	 * the logo.
	 */
	public void showQrcode(String name, Bitmap bitmap) {
		ImageView qrcodeView = (ImageView) pager.findViewWithTag("qrcode_image_" + name);
		ImageView qrcodeLogo = (ImageView) pager.findViewWithTag("qrcode_logo_image_" + name);
		if (bitmap == null || qrcodeView == null || qrManager == null) {
			return;
		}
		qrManager.cacheBitmap(name, bitmap);
		qrcodeView.setImageBitmap(bitmap);
		if (qrcodeLogo != null) {
			qrcodeLogo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false for a null bitmap or when writing throws IOException. PNG is lossless, so the
	 * quality value 80 has no effect.
	 */
	static boolean saveTicketBitmap(Bitmap bitmap, String path) {
		if (bitmap != null) {
			FileUtil.createFileIfMissing(path);
			try {
				FileOutputStream out = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
				out.flush();
				out.close();
				return true;
			} catch (IOException e) {
			}
		}
		return false;
	}

	/**
	 * Returns null for an out-of-range position or when the card's front is not attached. The
	 * bitmap comes from the view's drawing cache, which the view owns, so SaveTicketTask copies
	 * it.
	 */
	private Bitmap getCardBitmap(int position) {
		if (position < 0 || position >= tickets.size()) {
			return null;
		}
		View v = pager.findViewWithTag("layout_front_" + tickets.get(position).id);
		if (v == null) {
			return null;
		}
		v.setDrawingCacheEnabled(true);
		return v.getDrawingCache();
	}

	/**
	 * Set only when a save succeeds. performPendingAction needs both this path and
	 * pendingImageBytes before sharing.
	 */
	String savedImagePath = null;
	private byte[] pendingImageBytes = null;

	public static void launch(Context ctx, int comic_id, int entry_from, int key_order) {
		Intent intent = new Intent(ctx, ActivityUserTicketDetail.class);
		intent.putExtra("comic_show_id", comic_id);
		intent.putExtra("from", entry_from);
		intent.putExtra("key_order", key_order);
		ctx.startActivity(intent);
	}

	// QR code content: ticket code followed by the zero-padded ticket id
	private String getQRCodeFeature(int ticketId, String ticketCode) {
		// For example, ticket id 42 with code "AB" gives "AB0000000042". A negative id keeps its
		// sign inside the ten characters, so -5 gives "-000000005".
		return ticketCode + String.format("%010d", ticketId);
	}

	/**
	 * onPreExecute clears the previous results and copies the card snapshot on the calling thread.
	 * doInBackground writes the copy as a PNG to the temp directory and also keeps PNG bytes at
	 * quality 100. onPostExecute publishes both and runs any deferred share.
	 */
	private class SaveTicketTask extends ThreadPoolTask {
		private Bitmap cardBitmap;
		private String filePath;
		private byte[] imageBytes;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			savedImagePath = null;
			pendingImageBytes = null;
			Bitmap snapshot = getCardBitmap(currentPosition);
			if (snapshot != null) {
				cardBitmap = snapshot.copy(snapshot.getConfig(), false);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The name has one-second resolution, so two saves within the same second write to the
			// same file.
			String tiemStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
					.format(new Date()).toString();
			String shareFileName = tiemStamp + ".png";
			filePath = PathConfig.getTempDir() + shareFileName;
			// A null snapshot makes saveTicketBitmap return false, so the task reports failure.
			if (saveTicketBitmap(cardBitmap, filePath) == false) {
				return Boolean.FALSE;
			}
			Bitmap bitmap = cardBitmap;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			byte[] data = bytes.toByteArray();
			try {
				bytes.close();
			} catch (Exception e) {
			}
			imageBytes = data;
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean bSucc = (Boolean) result;
			super.onPostExecute(bSucc);
			if (bSucc) {
				savedImagePath = filePath;
				pendingImageBytes = imageBytes;
				// Runs a share choice that arrived before the image was ready, then clears it.
				if (pendingAction != 0) {
					performPendingAction(pendingAction);
					pendingAction = 0;
				}
			} else {
				Toast.makeText(ActivityUserTicketDetail.this,
						getString(R.string.ticket_delegate_image_share_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * If the image is not ready yet, the action is stored and SaveTicketTask runs it later. Action
	 * 11 calls shareToWeixin with share type 3, and action 10 calls shareToQq with type 1. Other
	 * actions share nothing but still send an event with type 0.
	 */
	private void performPendingAction(int action) {
		if (savedImagePath == null || pendingImageBytes == null) {
			pendingAction = action;
			return;
		}
		int shareType = 0;
		switch (action) {
		case 11:
			shareType = 3;
			app.support.ImageLoader.shareToWeixin(this, "", "",
					"", savedImagePath, null, pendingImageBytes, null, 12, false);
			break;
		case 10:
			shareType = 1;
			app.support.ImageLoader.shareToQq(this, "", "",
					"", savedImagePath, 5);
			break;
		}
		int userId = UserManager.getInstance().getUser().getUserId();
		int currentPosition = pager.getCurrentItem();
		int comicId = 0;
		int ticketId = 0;
		// Outside the valid range, the event reports comic and ticket ids of 0.
		if (currentPosition >= 0 && currentPosition < tickets.size()) {
			ComicChapter ticket = tickets.get(currentPosition);
			comicId = ticket.source.sortOrder;
			ticketId = ticket.id;
		}
		new ShareTicketEvent(userId, comicId, ticketId, shareType).send();
	}

	/**
	 * Zero means no share is waiting for the saved image.
	 */
	int pendingAction = 0;

	@Override
	public void onIndexChanged(int index) {
		switch (index) {
		case 0:
			progressDialog.dismiss();
			performPendingAction(10);
			break;
		case 1:
			progressDialog.dismiss();
			performPendingAction(11);
			break;
		}
	}

}
