/*
 * Shows a physical product page. onCreate measures picture sizes, starts a PictureLoader and a
 * GoodsLoadTask, and updateViews reads the goods field to build the title, prices, order button,
 * description and a row of picture thumbnails. Each thumbnail view is tagged with its index, and
 * that same index is the loader request id, so onBitmapLoaded can find the view, resize it and
 * also pass the bitmap to an open PicViewerFragment. Buying goes to a web page when buyUrl is set,
 * or otherwise to an OrderDialog whose confirmation starts payment. Results come back through
 * onActivityResult, onPayFailed and onPayResult, and each stage logs a numbered step code to
 * EventLogger.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.elvetro.manga.logic.PayResult;
import cn.elvetro.manga.logic.AccountInfoUpdater;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.EventLogger;
import cn.elvetro.manga.logic.GoodsInfo;
import cn.elvetro.manga.logic.OrderResult;
import cn.elvetro.manga.logic.ResultParser;
import cn.elvetro.manga.logic.SpecInfo;
import cn.elvetro.manga.logic.StatsTracker;
import app.support2.ScreenUtil;
import app.support2.FileUtil;
import cn.elvetro.manga.logic.Navigator;

public class ActivityPhysicalGoods extends ActivityBukaBuy
		implements View.OnClickListener, PictureLoader.BitmapListener, OrderConfirmListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {

	/**
	 * Shared with the picture viewer, with picture indexes as request ids; released and set to
	 * null in onDestroy.
	 */
	private PictureLoader bitmapLoader;
	
	private TextView titleView;
	private ImageView backView;
	private Button commentButton;
	ViewSimpleMangaCommentList commentList;
	ViewDownloadStatusBox statusBox;
	
	private LinearLayout picContainer;
	private TextView priceView, discountView;
	private LinearLayout originalPriceLayout;
	private Button orderButton;
	private TextView descriptionView, extraView, actionView;
	private ImageView expandIcon;
	private PicViewerFragment picViewer;
	/**
	 * Created on first use and then reused, so it keeps the goods it was given at creation;
	 * onStart and onStop forward to it only once it exists.
	 */
	private OrderDialog orderDialog;
	/**
	 * Package-private; showWaitDialog creates and shows it only while this is null.
	 */
	WaitDialog waitDialog;

	/**
	 * Holds info (title, prices, buy URL, restriction flags) and detail (pictures, description,
	 * link, comment id), which updateViews and the click handlers read.
	 */
	GoodsInfo goods;
	
	private GoodsLoadTask goodsLoadTask;
	
	/**
	 * Set in onOrderConfirmed when the chosen spec id resolves, and appended to the product key by
	 * getProductKey.
	 */
	private String specName;
	/**
	 * True when the description shows all its lines, false when it is clamped to three.
	 */
	private boolean expanded = false;
	/**
	 * Reported as 1 or 0 in the step-5 log of onOrderConfirmed; onBuyClicked resets it to false
	 * for logged-in users.
	 */
	private boolean loggedInFlow = false;
	/**
	 * Pixel sizes converted from dp in init; itemHeight stays fixed, while each picture's width is
	 * recomputed from its bitmap's aspect ratio.
	 */
	private int itemMargin, itemWidth, itemHeight;
	
	private void showToast(String warn) {
		Toast.makeText(this, warn, Toast.LENGTH_SHORT).show();
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	private void showMessage(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.confirm, null);
		dialog.show();
	}

	/**
	 * Falls back to the filter_error string when message is null or empty, so the dialog never
	 * shows blank text.
	 */
	private Dialog createMessageDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		if (TextUtils.isEmpty(message)) {
			message = getString(R.string.filter_error);
		}
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(R.string.confirm), null);
		return dialog.create();
	}
	
	/**
	 * A locked list shows its lock message. Otherwise the comment page opens directly, unless the
	 * list needs login and the user is logged out, in which case a login prompt appears.
	 */
	private void onCommentClicked() {
		if (commentList.isLocked()) {
			String lockMsg = commentList.getLockMsg();
			createMessageDialog(lockMsg).show();
		} else {
			if (commentList.needLogin()) {
				if (AccountManager.getInstance().isLoggedIn()) {
					openCommentPage();
				} else {
					createLoginDialog().show();
				}
			} else {
				openCommentPage();
			}
		}
	}

	/**
	 * Request code 1001 returns to onActivityResult, where result code 8 refreshes the comment
	 * list.
	 */
	private void openCommentPage() {
		Intent intent = new Intent(this, ActivityPostComment.class);
		intent.putExtra("title", getString(R.string.route_to_comment, goods.detail.name));
		intent.putExtra("id", goods.detail.commentId);
		this.startActivityForResult(intent, 1001);
	}

	/**
	 * Logs step 3 on every tap. Logged-in users go to the web buy page when buyUrl is set, or to
	 * the order dialog otherwise. Logged-out users get the login prompt and a step-4 log.
	 * onActivityResult calls this again for request 1003 with result 202.
	 */
	private void onBuyClicked(){
		EventLogger.log(gid, 0, ref, refParam, 3, "");

		if(AccountManager.getInstance().isLoggedIn()){
			loggedInFlow = false;
			if (!TextUtils.isEmpty(goods.info.buyUrl)) {
				this.openWebView(goods.info.buyTitle, goods.info.buyUrl);
			} else {
				showOrderDialog();
			}
		} else {
			createBuyDialog().show();
			EventLogger.log(gid, 0, ref, refParam, 4, "");
		}
	}

	private void openWebView(String title, String url) {
		// Appends the current milliseconds as a t parameter, so each opening requests a distinct
		// URL; for example, a url of /buy becomes /buy?t= followed by the time.
		String fullUrl = url + "?t=" + System.currentTimeMillis();
		Intent intent = new Intent(this, ActivityWebView.class);
		intent.putExtra("key_title", title);
		intent.putExtra("key_url", fullUrl);
		intent.putExtra("key_flag", 0);
		// Request 1004 returns to onActivityResult, which parses the key_result extra and starts
		// payment from it.
		startActivityForResult(intent, 1004);
	}

	private void showOrderDialog() {
		// Built once; later calls reshow the same dialog, still holding the goods set at creation.
		if (orderDialog == null) {
			orderDialog = new OrderDialog(this);
			orderDialog.setGoods(goods);
			orderDialog.setListener(this);
		}
		orderDialog.show();
	}

	private Dialog createLoginDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(R.string.msg_comment_need_login);
		dialog.setPositiveButton(R.string.to_login, new LoginPositiveListener(this));
		dialog.setNegativeButton(R.string.cancel, null);
		return dialog.create();
	}

	private Dialog createBuyDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(R.string.msg_buy_need_login);
		dialog.setPositiveButton(R.string.to_login, new BuyPositiveListener(this));
		dialog.setNegativeButton(R.string.cancel, null);
		return dialog.create();
	}
	
	/**
	 * When the goods has a link (linkType > 0 and a non-empty linkParam), the description area
	 * follows that link instead of expanding. This is the same test updateViews uses to show
	 * actionView and hide the arrow.
	 */
	private void toggleDescription() {
		if (goods == null) {
			return;
		}
		if (goods.detail.linkType > 0 && !TextUtils.isEmpty(goods.detail.linkParam)) {
			Navigator.openLink(this, goods.detail.linkType, goods.detail.linkParam);
		} else {
			expanded = !expanded;
			// Integer.MAX_VALUE acts as no line limit.
			descriptionView.setMaxLines(expanded ? Integer.MAX_VALUE : 3);
			expandIcon.setImageResource(expanded ? R.drawable.ic_triangle_up : R.drawable.ic_triangle_down);
		}
	}

	private void showWaitDialog() {
		// Only the first call creates and shows the dialog; while the field is set, later calls do
		// nothing.
		if (waitDialog == null) {
			waitDialog = new WaitDialog(this);
			waitDialog.setMessageRes(R.string.wait);
			waitDialog.show();
			waitDialog.setListener(new WaitDialogListener(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_goods);
		init();
		// Logs step code 1 after init has started the goods load.
		EventLogger.log(gid, 0, ref, refParam, 1, "");
	}
	
	private void init() {
		// These sizes must be set before loadGoods runs, because createPicView and onBitmapLoaded
		// read them.
		itemMargin = ScreenUtil.dpToPx(10, this);
		itemWidth = ScreenUtil.dpToPx(120, this);
		itemHeight = ScreenUtil.dpToPx(180, this);

		bitmapLoader = new PictureLoader();
		bitmapLoader.configure(1, this);

		findViews();
		loadGoods();
	}
	
	private void findViews() {
		titleView = (TextView)findViewById(R.id.tv_title);
		backView = (ImageView)findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		
		commentButton = (Button)findViewById(R.id.btn_comment);
		commentButton.setOnClickListener(this);
		commentList = (ViewSimpleMangaCommentList)findViewById(R.id.v_comment);
		// The cast picks the BaseAdapter overload of setup for the null argument.
		commentList.setup((BaseAdapter) null);
		
		picContainer = (LinearLayout)findViewById(R.id.layout_pic_list);
		priceView = (TextView)findViewById(R.id.tv_price);
		discountView = (TextView)findViewById(R.id.tv_original_price);
		// ORs in the strike-through flag, keeping the paint's existing flags, so the original
		// price is drawn crossed out.
		discountView.getPaint().setFlags(discountView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		originalPriceLayout = (LinearLayout)findViewById(R.id.layout_original_price);
		orderButton = (Button)findViewById(R.id.btn_buy);
		orderButton.setOnClickListener(this);
		descriptionView = (TextView)findViewById(R.id.tv_desc);
		descriptionView.setOnClickListener(this);
		extraView = (TextView)findViewById(R.id.tv_extra);
		actionView = (TextView)findViewById(R.id.tv_action);
		expandIcon = (ImageView)findViewById(R.id.iv_desc);
		actionView.setOnClickListener(this);
		expandIcon.setOnClickListener(this);

		statusBox = (ViewDownloadStatusBox) findViewById(R.id.v_status_box);
		statusBox.init();
		statusBox.setIDownloadStatusBoxBtn(this);
	}
	
	/**
	 * Only the first picture has no left margin, so gaps appear only between pictures. The view
	 * starts at itemWidth by itemHeight with a loading background until its bitmap arrives.
	 */
	private ImageView createPicView(int index, String url) {
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		if(index > 0){
			params.leftMargin = itemMargin;
		}
		imageView.setLayoutParams(params);
		imageView.setBackgroundResource(R.drawable.shape_image_loading);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setTag(index);
		imageView.setOnClickListener(picClickListener);
		// The request id is the same index used as the view tag, which is how onBitmapLoaded maps a
		// result back to its view.
		bitmapLoader.enqueue(index, url);
		return imageView;
	}

	// Lets PicClickListener open the viewer at the tapped picture.
	static void openPicViewer(ActivityPhysicalGoods goods, int index) {
		goods.showPicViewer(index);
	}

	/**
	 * Does nothing when there are no pictures. The fragment shares bitmapLoader, so bitmaps that
	 * finish later reach it through onBitmapLoaded. Adding it to the back stack lets Back remove
	 * it.
	 */
	private void showPicViewer(int startIndex) {
		if (goods.detail.picUrls == null || goods.detail.picUrls.length == 0) {
			return;
		}
		
		picViewer = new PicViewerFragment();
		picViewer.setBitmapLoader(bitmapLoader);
		Bundle arguments = new Bundle();
		arguments.putInt("start_index", startIndex);
		arguments.putStringArray("pic_urls", goods.detail.picUrls);
		picViewer.setArguments(arguments);
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.layout_container, picViewer)
			.addToBackStack(PicViewerFragment.TAG)
			.commit();
	}

	/**
	 * Initialised with the instance, before onCreate runs, so createPicView can attach it even
	 * though it is declared below.
	 */
	private PicClickListener picClickListener = new PicClickListener(this);

	private void loadGoods() {
		// Cancels any earlier load so that only the newest task is running. onRetry and the
		// out-of-stock payment error both reload this way.
		if (goodsLoadTask != null) {
			goodsLoadTask.cancel(true);
		}
		goodsLoadTask = new GoodsLoadTask(this);
		goodsLoadTask.execute();
	}

	@Override
	public void onRetry(int code) {
		loadGoods();
	}

	/**
	 * index is the request id set in createPicView. A null bitmap is still passed to the viewer,
	 * but it is neither shown in the strip nor cached.
	 */
	@Override
	public void onBitmapLoaded(int index, Bitmap bitmap) {
		if (bitmap != null) {
			ImageView imageView = (ImageView) picContainer.findViewWithTag(index);
			if (imageView != null) {
				// Keeps the aspect ratio at the fixed height: a 600x900 bitmap with itemHeight 540
				// gives 600*540/900 = 360 px. Multiplying before dividing keeps integer precision.
				int displayWidth = bitmap.getWidth() * itemHeight / bitmap.getHeight();
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = displayWidth;
				imageView.setLayoutParams(params);
				
				imageView.setImageBitmap(bitmap);
			}	
		}

		if (this.picViewer != null) {
			this.picViewer.setImage(index, bitmap);
		}

		if (bitmap != null) {
			bitmapLoader.cacheBitmap(index, bitmap);
		}	
	}

	final void updateViews() {
		// An empty title leaves the current title text unchanged.
		if (!TextUtils.isEmpty(goods.info.title)) {
			titleView.setText(goods.info.title);
		}
		commentButton.setEnabled(true);
		
		// Clears any pictures from an earlier call, so a reload replaces the strip instead of
		// appending to it.
		picContainer.removeAllViews();
		if (goods.detail.picUrls != null && goods.detail.picUrls.length > 0) {
			// Picture views are only ever added here. A second updateViews call after a reload
			// replaces the old set, which is removed above.
			for (int i = 0; i < goods.detail.picUrls.length; i++) {
				ImageView imageView = createPicView(i, goods.detail.picUrls[i]);
				picContainer.addView(imageView);
			}
		}

		priceView.setText(goods.getPriceText(this));

		if (TextUtils.isEmpty(goods.info.originalPrice)) {
			// 没有源价
			originalPriceLayout.setVisibility(View.GONE);
		} else {
			originalPriceLayout.setVisibility(View.VISIBLE);
			discountView.setText(goods.info.originalPrice);
		}

		// Ordering is enabled only when restrictType is 0 and the goods is not presale. Any other
		// case shows getStatusText on a disabled button.
		if (goods.info.restrictType == 0 && !goods.info.presale) {
			orderButton.setBackgroundResource(R.drawable.loading_btn);
			orderButton.setTextColor(getResources().getColor(R.color.loading_btn_text_color));
			orderButton.setText(R.string.btn_order);
			orderButton.setEnabled(true);
		} else {
			orderButton.setBackgroundResource(R.drawable.pre_sale_btn);
			orderButton.setTextColor(getResources().getColor(R.color.pre_sale_btn_text_color));
			orderButton.setText(goods.getStatusText(this, 0));
			orderButton.setEnabled(false);			
		}
		descriptionView.setText(goods.detail.description);
		extraView.setText(goods.detail.extra);
		 
		// Same link test as toggleDescription: with a link, the action text replaces the expand
		// arrow.
		if (goods.detail.linkType > 0 && !TextUtils.isEmpty(goods.detail.linkParam)) {
			actionView.setText(goods.detail.actionText);
			actionView.setVisibility(View.VISIBLE);
			expandIcon.setVisibility(View.GONE);
		} else {
			actionView.setVisibility(View.GONE);
			expandIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// tv_desc, tv_action and iv_desc share one handler, which either follows the link or
		// toggles the description.
		switch (view.getId()) {
			case R.id.btn_buy:
				this.onBuyClicked();
				break;
			case R.id.btn_comment:
				this.onCommentClicked();
				break;
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.tv_desc:
			case R.id.tv_action:
			case R.id.iv_desc:
				this.toggleDescription();
				break;
		}
	}

	/**
	 * Remembers the spec name for getProductKey and passes the spec id to payment as a string. An
	 * unknown specId leaves any earlier specName in place. Then logs step 5 with loggedInFlow as 1
	 * or 0.
	 */
	@Override
	public void onOrderConfirmed(OrderDialog dialog, int count, int payId, int receiveId,
			int specId, String name, String phone, String address) {
		dialog.dismiss();

		SpecInfo spec = goods.getSpec(specId);
		if (spec != null) {
			specName = spec.name;
		}

		this.startPayWithDetails(payId, count, receiveId, Integer.toString(specId), name, phone, address);

		int logValue = loggedInFlow ? 1 : 0;
		EventLogger.log(gid, 0, ref, refParam, 5, Integer.toString(logValue));
	}

	/**
	 * Request 1003 with result 202 retries the purchase. Request 1004 needs RESULT_OK and non-null
	 * data, and an unparseable result shows an error toast instead of paying.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1001:
				if (resultCode == 8) {
					commentList.refresh();
				}
				break;
			case 1003:
				if (resultCode == 202) {
					onBuyClicked();
				}
				break;
			case 1004:
				if (resultCode == Activity.RESULT_OK && data != null) {
					String resultString = data.getStringExtra("key_result");
					ResultParser result = ResultParser.parse(resultString);
					if (result == null) {
						showToast(R.string.page_result_error);
					} else {
						startSimplePay(result.type, result.code, result.orderId, result.message, 0);
					}
				}	
				break;
		}
	}

	/**
	 * Codes 201 to 203 map to fixed toasts. Code 204 also reloads the goods, so the page is
	 * rebuilt from fresh data. Other codes show the message in a dialog, or a generic toast with
	 * the code. A null errorInfo is reported as -1. Step 6 is logged for every code except 0.
	 */
	@Override
	protected void onPayFailed(OrderResult errorInfo) {
		if (errorInfo != null) {
			switch(errorInfo.retCode) {
				case 201:
					showToast(R.string.order_error_rom); 
					break;
				case 202:
					showToast(R.string.order_error_coupon);
					break;
				case 203:
					showToast(R.string.order_error_name);
					break;
				case 204:
					loadGoods();
					showToast(R.string.order_error_out_of_storage);
					break;
				default:
					if (!TextUtils.isEmpty(errorInfo.msg)) {
						 showMessage(errorInfo.msg);
					} else {
						showToast(getString(R.string.order_error, errorInfo.retCode));
					}
					break;
			}

			if (errorInfo.retCode != 0) {
				EventLogger.log(gid, 0, ref, refParam, 6, Integer.toString(errorInfo.retCode));
			}
		} else {
			showToast(getString(R.string.order_error, -1));
			EventLogger.log(gid, 0, ref, refParam, 6, Integer.toString(-1));
		}

		FileUtil.showDialogFor(this, errorInfo);
	}

	@Override
	protected String getProductKey() {
		String orderTitle = payInfo.name;
		if (!TextUtils.isEmpty(specName)) {
			orderTitle += " " + specName;
		}
		return orderTitle;
	}

	/**
	 * Code 1 is success: it refreshes the current user's account info and shows the wait dialog.
	 * The step-7 log records 1 for success, 3 for code 8, 4 for code 9 and 2 for anything else. A
	 * null result does nothing.
	 */
	@Override
	public void onPayResult(PayResult orderResult) {
		if (orderResult != null) {	
			int logValue;
			switch (orderResult.retCode) {
				case 1:
					AccountInfoUpdater.getInstance().update(this, AccountManager.getInstance().getUserInfo().getUserId(), true);
					showWaitDialog();
					showToast(R.string.order_success);
					logValue = 1;
					break;
				case 8:
					showToast(R.string.order_deposit);
					logValue = 3;
					break;
				case 9:
					showToast(R.string.order_unknonw);
					logValue = 4;
					break;
				default:
					showToast(getString(R.string.order_error_other, orderResult.retCode));
					logValue = 2;
					break;
			}

			EventLogger.log(gid, 0, ref, refParam, 7, Integer.toString(logValue));
			// After any non-success, reopens the order dialog, but only when there is no buy URL,
			// because otherwise buying goes through the web page.
			if (orderResult.retCode != 1 && TextUtils.isEmpty(goods.info.buyUrl)) {
				showOrderDialog();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the load and releases the loader, comment list and status box, setting each
		// field to null after release.
		super.onDestroy();
		if (goodsLoadTask != null) {
			goodsLoadTask.cancel(true);
			goodsLoadTask = null;
		}
		if (bitmapLoader != null) {
			bitmapLoader.release();
			bitmapLoader = null;
		}
		if (commentList != null) {
			commentList.release();
			commentList = null;
		}
		if (statusBox != null) {
			statusBox.release();
			statusBox = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (orderDialog != null) {
			orderDialog.onActivityStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (orderDialog != null) {
			orderDialog.onActivityStop();
		}
	}
}
