/*
 * Lets the user buy one chapter, or a short run of chapters that follow it, and hands the order to
 * a payment screen. ChapterListTask loads the comic detail; applyChapterList sorts its chapters,
 * finds the requested one and gathers the run; updateSelectionView shows both prices. The buy
 * button builds a JSON array of mid/cid objects, and OrderTask places the order. A successful
 * order opens ActivityPayForOrder with request 1001. A payment result of 1 saves a local purchase
 * record and closes with result 1. Every close that goes through finishWithResult returns the
 * manga and chapter ids with its result code.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo2;
import cn.elvetro.manga.logic.OrderResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.ReadRecord;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import com.handmark.pulltorefresh.library.R;

import app.store2.PurchaseRecords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlaceChapterOrder extends BukaTranslucentActivity
		implements View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {
	private int mangaId;
	private int chapterId;
	private String mangaName;

	public TextView chapterPriceText;
	public TextView rangeText;
	private RadioButton selectedRadio;
	private RadioButton rangeRadio;

	/**
	 * Selection state is rebuilt by applyChapterList on each load and read by updateSelectionView
	 * and the buy click.
	 */
	private MangaInfo2.ChapterLink selectedChapter;
	private List<MangaInfo2.ChapterLink> selectedChapters = new ArrayList<MangaInfo2.ChapterLink>();
	private int selectedPrice;
	private int totalPrice;

	private ViewDownloadStatusBox statusBox;
	private ChapterListTask loadTask;
	private OrderTask orderTask;
	private ProgressDialog progressDialog;

	/**
	 * Sorts by type ascending, then by chapter id descending within a type. For example, type-0
	 * ids 5 and 7 sort as 7, 5, so the chapters after the selected one have lower ids.
	 */
	private class ChapterOrderComparator implements Comparator<MangaInfo2.ChapterLink> {
		@Override
		public int compare(MangaInfo2.ChapterLink lhs, MangaInfo2.ChapterLink rhs) {
			if (lhs.type != rhs.type) {
				return lhs.type - rhs.type;
			} else {
				return rhs.chapterId - lhs.chapterId;
			}
		}
	}

	private class ChapterListTask extends ThreadPoolTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... p) {
			// User id, key and token are read on each load, so a reload after an order error uses
			// the current user.
			int uid = UserManager.getInstance().getUser().getUserId();
			String key = UserManager.getInstance().getUser().getUserKey();
			String token = UserManager.getInstance().getUser().getUserToken();
			MangaApi api = new MangaApi();
			MangaInfo2 result = api.getComicDetail(ActivityPlaceChapterOrder.this.mangaId, uid, key, "", token);
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			statusBox.showLoading();
		}

		@Override
		protected void onPostExecute(Object x) {
			MangaInfo2 result = (MangaInfo2) x;
			super.onPostExecute(result);
			statusBox.hideBox();
			// A missing chapterLinks array counts as a failure, just like a nonzero retCode.
			if (result != null && result.retCode == 0 && result.chapterLinks != null) {
				applyChapterList(result);

				updateSelectionView(ActivityPlaceChapterOrder.this);
			} else {
				statusBox.showErrorWithRetry(2131690813, 2131689723, 0);
			}
		}
	}

	/**
	 * 用户付费信息应用到UI中
	 */
	private void applyChapterList(final MangaInfo2 mangaInfo) {
		// 如果当前已经付费，直接关闭
		if (containsChapter(mangaInfo.paidChapters, chapterId)) {
			// Already paid: returns result 2 with the ids and closes without showing the order.
			showToast(2131690686);
			finishWithResult(2);
			finish();
			return;
		}

		// The sort order decides which chapters follow the selected one and so can join the range.
		Arrays.sort(mangaInfo.chapterLinks, new ChapterOrderComparator());

		selectedChapter = null;
		selectedChapters.clear();
		selectedPrice = 0;
		totalPrice = 0;

		// 确定付费章节，支持章节合并
		int selectChapterTypeLabel = 0;
		boolean found = false;

		// From the selected chapter onward, chapters are added while each one has a price or
		// reduced price above 0, fewer than 5 are collected, its label matches the selected one's,
		// and it is not yet paid. The first chapter that fails ends the run. For example, prices
		// 100, 100, 0 give two chapters and totalPrice 200. If the selected chapter itself fails,
		// the run stays empty.
		for (MangaInfo2.ChapterLink link : mangaInfo.chapterLinks) {
			if (link.chapterId == chapterId) {
				found = true;
				selectedChapter = link;
				selectedPrice = link.price;
				selectChapterTypeLabel = BukaUtils.getLabelResource(link.chapterId);
			}
			if (found) {
				int curLabel = BukaUtils.getLabelResource(link.chapterId);
				if ((link.price > 0 || link.reducedPrice > 0) && selectedChapters.size() < 5
						&& selectChapterTypeLabel == curLabel
						&& !containsChapter(mangaInfo.paidChapters, link.chapterId)) {
					selectedChapters.add(link);
					totalPrice += link.price;
				} else {
					break;
				}
			}
		}

		// Not found: returns result 5 and closes. updateSelectionView still runs afterward but
		// does nothing, because selectedChapter is null.
		if (!found) {
			showToast(2131690685);
			finishWithResult(5);
			finish();
		}
	}

	/**
	 * chapters must be non-null, with no null entries, since each Integer is unboxed for the
	 * comparison.
	 */
	private boolean containsChapter(List<Integer> chapters, int chapterId) {
		for (Integer id : chapters) {
			if (id == chapterId)
				return true;
		}
		return false;
	}

	/**
	 * Prices are divided by 100 and shown with two decimals, so 250 shows as 2.50.
	 */
	static void updateSelectionView(ActivityPlaceChapterOrder ctx) {
		if (ctx.selectedChapter != null) {
			// 章节标题
			String chapterTitle = ctx.getString(2131689761,
					BukaUtils.formatFuncCode(ctx, ctx.selectedChapter.chapterId),
					BukaUtils.formatTwoDecimals(ctx.selectedPrice / 100.0f));
			ctx.chapterPriceText.setText(chapterTitle);

			// Starts with the single-chapter option checked and the range option unchecked.
			ctx.selectRangeMode();

			// 范围购买UI
			if (ctx.selectedChapters.size() > 1) {
				// Masking keeps only the low 16 bits of each id, so 65541 shows as 5. The first
				// and last entries give the range ends.
				String range = String.format("%d-%d%s", ctx.selectedChapters.get(0).chapterId & 0xffff,
						ctx.selectedChapters.get(ctx.selectedChapters.size() - 1).chapterId & 0xffff,
						BukaUtils.getFuncTypeLabel(ctx, ctx.selectedChapter.chapterId));
				String rangeTitle = ctx.getString(2131689760, range,
						BukaUtils.formatTwoDecimals(ctx.totalPrice / 100.0f));
				ctx.rangeText.setText(rangeTitle);
				ctx.rangeRadio.setChecked(false);
			} else {
				// With one chapter or none, the range row is hidden, so only the single-chapter
				// order can be placed.
				ctx.findViewById(2131297187).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Captures the user at construction on the UI thread. price and totalPrice are both set to the
	 * amount passed in.
	 */
	private class OrderTask extends ThreadPoolTask<Void, Void, Object> {
		private int userId;
		private String userKey;
		private int orderType = 30;
		private int payMode = 1;
		private int price, totalPrice;
		private String itemsJson;
		private String title;

		public OrderTask(int price, String itemJson, String title) {
			userId = UserManager.getInstance().getUser().getUserId();
			userKey = UserManager.getInstance().getUser().getUserKey();

			this.price = price;
			this.totalPrice = price;
			this.itemsJson = itemJson;
			this.title = title;
		}

		@Override
		protected Object doInBackground(Void... p) {
			MangaApi api = new MangaApi();
			OrderResult result = api.placeOrder(userId, orderType, userKey, payMode, price, totalPrice, itemsJson, "",
					"", "", 0);
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(ActivityPlaceChapterOrder.this);
		}

		@Override
		protected void onPostExecute(Object r) {
			OrderResult result = (OrderResult) r;
			super.onPostExecute(result);
			hideProgress(ActivityPlaceChapterOrder.this);
			if (result != null) {
				// Code 0 opens payment with orderType and orderId joined by a comma as the extra.
				// 221 and 222 close with results 2 and 3. 204 reloads the chapters. Any other code
				// shows the server message in a dialog, or a toast with the code when the message
				// is empty.
				switch (result.retCode) {
				case 0:// 成功
				{
					String extra = this.orderType + "," + result.orderId;
					// 支付界面
					ActivityPayForOrder.startForResult(ActivityPlaceChapterOrder.this, 1001,
							result.orderId, this.price, this.title, this.title, "ORDER", // 类型
							extra, result.displayPayWays, result.payWays);
				}
					break;
				case 221:
					showToastById(ActivityPlaceChapterOrder.this, 2131690572);
					finishWithResult(2);
					finish();
					break;
				case 222:
					showToastById(ActivityPlaceChapterOrder.this, 2131690573);
					finishWithResult(3);
					finish();
					break;
				case 204:
				{
					showToastById(ActivityPlaceChapterOrder.this, 2131690575);
					loadChapters();
				}
					break;
				default: {
					if (TextUtils.isEmpty(result.msg)) {
						Toast.makeText(ActivityPlaceChapterOrder.this,
								getString(2131690574, result.retCode), Toast.LENGTH_SHORT).show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPlaceChapterOrder.this);
						builder.setTitle(2131689496);
						builder.setMessage(result.msg);
						builder.setPositiveButton(2131689722, null);
						builder.show();
					}
				}
					break;
				}
			} else {
				Toast.makeText(ActivityPlaceChapterOrder.this, 2131690684, Toast.LENGTH_LONG).show();
			}
			// Runs for every outcome, including a null result.
			FileUtil.showDialogFor(ActivityPlaceChapterOrder.this, result);
		}
	}

	private void showProgress(Context context) {
		// The dialog is created once and reused on later orders.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context, null, getString(2131690688), true);
		} else {
			progressDialog.show();
		}
	}

	private void hideProgress(Context context) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showToastById(Context context, int textId) {
		Toast.makeText(context, getString(textId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only sets the result; callers call finish themselves.
	 */
	public void finishWithResult(int resultCode) {
		Intent result = new Intent();
		result.putExtra("mid", mangaId);
		result.putExtra("cid", chapterId);
		setResult(resultCode, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			// Result 1 from the payment screen saves a ReadRecord stamped with the current time,
			// then closes with result 1.
			if (resultCode == 1) {
				// 写入本地记录
				PurchaseRecords.getInstance().save(new ReadRecord(mangaId, chapterId, System.currentTimeMillis()));
				finishWithResult(1);
				this.finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131297582: {
			selectRangeMode();
		}
			break;
		case 2131297187: {
			// Clicking the range row moves the check and highlight colour to the range option.
			chapterPriceText.setTextColor(getResources().getColor(R.color.text_title));
			rangeText.setTextColor(getResources().getColor(2131099937));
			selectedRadio.setChecked(false);
			rangeRadio.setChecked(true);
		}
			break;
		case 2131297326: {
			int payPrice = 0;
			String orderTitle = "";
			JSONArray orderItems = new JSONArray();
			// The single option orders only selectedChapter at selectedPrice. Otherwise every
			// chapter in the run is ordered at totalPrice, titled with the manga name and, for
			// example, "3-7" plus the type label.
			if (this.selectedRadio.isChecked()) {
				payPrice = this.selectedPrice;
				orderTitle = String.format("%s %s",
						this.mangaName,
						BukaUtils.formatFuncCode(this, this.selectedChapter.chapterId));
				int mid = this.mangaId;
				int cid = this.selectedChapter.chapterId;
				JSONObject o = new JSONObject();
				try {
					o.put("mid", mid);
					o.put("cid", cid);
				} catch (JSONException e) {
				}
				orderItems.put(o);
			} else {
				payPrice = this.totalPrice;
				if (this.selectedChapters.size() == 1) {
					orderTitle = String.format("%s %s",
							this.mangaName,
							BukaUtils.formatFuncCode(this, this.selectedChapters.get(0).chapterId));
				} else {
					orderTitle = String.format("%s %d-%d%s",
							this.mangaName,
							this.selectedChapters.get(0).chapterId & 0xffff,
							this.selectedChapters.get(this.selectedChapters.size() - 1).chapterId & 0xffff,
							BukaUtils.getFuncTypeLabel(this, this.selectedChapter.chapterId));
				}
				for (MangaInfo2.ChapterLink chapter : this.selectedChapters) {
					int mid = this.mangaId;
					int cid = chapter.chapterId;
					JSONObject o = new JSONObject();
					try {
						o.put("mid", mid);
						o.put("cid", cid);
					} catch (JSONException e) {
					}
					orderItems.put(o);
				}
			}
			String orderItemsJson = orderItems.toString();
			// Cancels any earlier order task, so only the latest order reports back.
			if (orderTask != null) {
				orderTask.cancel(true);
			}
			orderTask = new OrderTask(payPrice, orderItemsJson, orderTitle);
			orderTask.executeOnThreadPool();
		}
			break;
		default:
			break;
		}
	}

	private void selectRangeMode() {
		chapterPriceText.setTextColor(getResources().getColor(2131099937));
		rangeText.setTextColor(getResources().getColor(R.color.text_title));
		selectedRadio.setChecked(true);
		rangeRadio.setChecked(false);
	}

	private void showToast(int msgId) {
		Toast.makeText(this, getString(msgId), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mangaId = getIntent().getIntExtra("mid", 0);
		chapterId = getIntent().getIntExtra("cid", 0);
		mangaName = getIntent().getStringExtra("manga_name");
		// Without both ids there is nothing to order, so the activity closes before inflating its
		// layout.
		if (mangaId == 0 || chapterId == 0) {
			finish();
			return;
		}
		setContentView(2131492955);
		Toolbar toolbar = (Toolbar) this.findViewById(2131297743);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(RESULT_CANCELED);
				ActivityPlaceChapterOrder.this.finish();
			}
		});

		chapterPriceText = ((TextView) this.findViewById(2131297584));
		rangeText = ((TextView) this.findViewById(2131297189));
		selectedRadio = (RadioButton) findViewById(2131297583);
		rangeRadio = (RadioButton) findViewById(2131297188);

		findViewById(2131297582).setOnClickListener(this);
		findViewById(2131297187).setOnClickListener(this);
		findViewById(2131297326).setOnClickListener(this);

		statusBox = (ViewDownloadStatusBox) this.findViewById(2131296697);
		statusBox.setIDownloadStatusBoxBtn(this);

		loadChapters();
	}

	private void loadChapters() {
		// Also called by onRetry and by order code 204; any earlier chapter request is cancelled
		// first.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new ChapterListTask();
		loadTask.executeOnThreadPool();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRetry(int retryCode) {
		loadChapters();
	}

}
