/*
 * Fetches a place's detail from the server on a pool thread, then fills the area group with one
 * radio button per area and shows the place picture at its width-to-height ratio. onCreate reads
 * the intent extras and finds the views before it calls loadPlaceDetail, because the task
 * callbacks use statusBox and bindPlaceDetail writes into areaGroup and placeImage. Tapping an
 * area opens ActivityPickAreaSeat with request code 1001. When that returns RESULT_OK, this
 * activity passes the same result back and closes. loadTask is the single in-flight request;
 * starting a new load or destroying the activity cancels it.
 */
package cn.elvetro.manga.download.activity;

import cn.elvetro.manga.md.model.item.ItemInfo;
import cn.elvetro.manga.md.model.item.ItemListResult;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.common.widget.FlowRadioGroup;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPickPlaceArea extends BukaTranslucentActivity
		implements ViewDownloadStatusBox.OnStatusBoxButtonListener {
	private int clsId;
	private int gid;
	private String goodsName;
	private int referrer;
	private String referParam;
	private PlaceDetailTask loadTask;

	/**
	 * These start in dp and are converted to pixels in onCreate, so after that they hold pixel
	 * values.
	 */
	private int horizontalMargin = 15; // dp
	private int verticalMargin = 10; // dp
	private int bottomMargin = 30;// dp

	private FlowRadioGroup areaGroup;
	private int placeId;
	private SimpleDraweeView placeImage;

	private ViewDownloadStatusBox statusBox;

	private class AreaClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the Integer item id set in bindPlaceDetail; the cast and unboxing rely on
			// every area button being built there.
			int areaId = (Integer) v.getTag();
			Intent intent = new Intent(ActivityPickPlaceArea.this, ActivityPickAreaSeat.class);
			intent.putExtra("gid", ActivityPickPlaceArea.this.gid);
			intent.putExtra("goods_name", ActivityPickPlaceArea.this.goodsName);
			intent.putExtra("place_id", ActivityPickPlaceArea.this.placeId);
			intent.putExtra("area_id", areaId);
			intent.putExtra("refer", ActivityPickPlaceArea.this.referrer);
			intent.putExtra("refer_param", ActivityPickPlaceArea.this.referParam);
			// Request code 1001 is the one onActivityResult checks before forwarding RESULT_OK.
			ActivityPickPlaceArea.this.startActivityForResult(intent, 1001);
		}
	}

	private AreaClickListener areaClickListener = new AreaClickListener();

	/**
	 * The place data travels in reused ItemListResult fields: total holds the place id, message
	 * the picture URI, and pageIndex and pageCount the width and height. Null entries in items are
	 * skipped, and new buttons are appended after any the group already holds.
	 */
	static void bindPlaceDetail(ActivityPickPlaceArea ctx, final ItemListResult detail) {
		ctx.placeId = detail.total;

		if (detail.items != null) {
			for (ItemInfo item : detail.items) {
				if (item == null) {
					continue;
				}
				RadioButton rb = (RadioButton) ctx.getLayoutInflater().inflate(2131493227,
						ctx.areaGroup, false);
				rb.setText(item.itemName);
				rb.setTag(item.itemId);
				rb.setOnClickListener(ctx.areaClickListener);

				ctx.areaGroup.addView(rb);
			}
		}
		// For example, width 600 and height 400 give 1.5. A height of 0 keeps the ratio at 1
		// rather than dividing by zero.
		float aspect = 1;
		if (detail.pageCount != 0) {
			aspect = (detail.pageIndex * 1.0f) / detail.pageCount;
		}
		ctx.placeImage.setAspectRatio(aspect);
		// An empty picture URI leaves the image unset but keeps the ratio.
		if (!TextUtils.isEmpty(detail.message)) {
			ctx.placeImage.setImageURI(Uri.parse(detail.message));
		}

	}

	private class PlaceDetailTask extends ThreadPoolTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... p) {
			MangaApi api = new MangaApi();
			ItemListResult result = null;
			String json;
			try {
				JSONObject jo = new JSONObject();
				jo.put("f", "func_getplacedetail");
				jo.put("goodsid", ActivityPickPlaceArea.this.gid);
				jo.put("clsid", ActivityPickPlaceArea.this.clsId);
				json = jo.toString();
			} catch (JSONException je) {
				return result;
			}
			json = api.postToServer(json);
			if (!TextUtils.isEmpty(json)) {

				// A result object exists from here on, so a parse failure still reaches
				// onPostExecute with whatever fields were filled; retCode stays -1 until "ret" is
				// read.
				result = new ItemListResult();
				result.retCode = -1;
				try {
					JSONObject jo = new JSONObject(json);
					result.retCode = BukaUtils.optInt(jo, "ret", -1);
					result.msg = BukaUtils.optString(jo, "msg", "");

					// placeid
					result.total = BukaUtils.optInt(jo, "placeid", 0);
					// name
					BukaUtils.optString(jo, "name", "");
					// 图片
					result.message = BukaUtils.optString(jo, "pic", "");

					// Width and height go into pageIndex and pageCount, which bindPlaceDetail
					// turns into the aspect ratio.
					result.pageIndex = BukaUtils.optInt(jo, "width", 0);
					result.pageCount = BukaUtils.optInt(jo, "height", 0);

					JSONArray items = BukaUtils.optJsonArray(jo, "areas");
					if (items != null) {
						int count = items.length();
						result.items = new ItemInfo[count];
						for (int i = 0; i < count; i++) {
							// If an element is not an object this throws; the catch below keeps
							// the areas read so far and leaves later slots null, which
							// bindPlaceDetail skips.
							JSONObject item = items.getJSONObject(i);
							ItemInfo item2 = new ItemInfo();
							item2.itemId = BukaUtils.optInt(item, "id", 0);
							item2.itemName = BukaUtils.optString(item, "name", "");
							result.items[i] = item2;
						}
					}
				} catch (Exception e) {
					// 解析失败时返回已解析的部分
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (statusBox != null) {
				statusBox.showLoading();
			}
		}

		@Override
		protected void onPostExecute(Object x) {
			ItemListResult result = (ItemListResult) x;
			super.onPostExecute(result);
			if (statusBox != null) {
				statusBox.hideBox();
			}
			// Only retCode 0 binds; anything else shows the retry box, whose button calls onRetry.
			if (result == null || result.retCode != 0) {
				if (statusBox != null) {
					statusBox.showErrorWithRetry(2131690812, 2131689723, 0);
				}
				return;
			}

			bindPlaceDetail(ActivityPickPlaceArea.this, result);
		}
	}

	private void loadPlaceDetail() {
		// Cancels any earlier request before starting a new one, whether from onCreate or a retry.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new PlaceDetailTask();
		loadTask.executeOnThreadPool();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			// 选票返回
			if (resultCode == Activity.RESULT_OK) {
				// Passes the seat screen's OK result up to this activity's caller and closes.
				setResult(resultCode);
				this.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492954);
		clsId = getIntent().getIntExtra("cls_id", 0);
		gid = getIntent().getIntExtra("gid", 0);
		goodsName = getIntent().getStringExtra("goods_name");
		referrer = getIntent().getIntExtra("key_refer", 0);
		referParam = getIntent().getStringExtra("key_refer_param");

		Toolbar toolbar = (Toolbar) this.findViewById(2131297743);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityPickPlaceArea.this.finish();
			}
		});
		this.areaGroup = (FlowRadioGroup) this.findViewById(2131296376);
		this.placeImage = (SimpleDraweeView) this.findViewById(2131297248);

		statusBox = (ViewDownloadStatusBox) this.findViewById(2131296697);
		statusBox.setIDownloadStatusBoxBtn(this);

		// Turns the dp defaults into pixels for this screen's density.
		horizontalMargin = ScreenUtil.dpToPx(horizontalMargin, this);
		verticalMargin = ScreenUtil.dpToPx(verticalMargin, this);
		bottomMargin = ScreenUtil.dpToPx(bottomMargin, this);

		loadPlaceDetail();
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
		loadPlaceDetail();
	}

}
