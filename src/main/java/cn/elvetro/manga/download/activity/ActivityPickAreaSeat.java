/*
 * Loads one seating area's seats from the server, lets the user pick seats on a grid, and places
 * an order for them before handing off to payment. onCreate reads the intent extras, wires the
 * views and starts LoadSeatsTask, whose result applySeatData turns into the row array mSeatRows
 * that AreaSeatAdapter draws from. Seat taps and taps on the selected-seat chips both change
 * mSelectedSeats and then call refreshSummary, which updates the price summary and repaints the
 * grid. The order button posts the selected seat ids through SubmitOrderTask. A successful order
 * opens the payment screen with request code 1001, and the code it returns decides whether leaving
 * the screen asks for confirmation first.
 */
package cn.elvetro.manga.download.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.common.widget.FlowRadioGroup;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.OrderResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.item.ItemSection;
import cn.elvetro.manga.md.model.item.ProductList;
import cn.elvetro.manga.md.model.item.SeatInfo;
import cn.elvetro.manga.md.widget.seatchoose.SeatChooseView;
import cn.elvetro.manga.md.widget.seatchoose.adapter.SeatAdapter;
import cn.elvetro.manga.ui.BukaBaseActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPickAreaSeat extends BukaBaseActivity implements View.OnClickListener,SeatChooseView.ItemClickListener,ViewDownloadStatusBox.OnStatusBoxButtonListener {

	/**
	 * Passed as the retry "what" to the status box; onRetry ignores the value.
	 */
	public static final int NONE = 0;
	
	private int mGoodsId;
	private String mGoodsName;
	private int mPlaceId;
	private int mAreaId;
	/**
	 * Starts at 4 but is replaced by the server's "max_num" in applySeatData; it caps how many
	 * seats onSeatClicked will add.
	 */
	private int mMaxSeats = 4;
	/**
	 * Filled from the area's "x" value; seat y coordinates are checked against it.
	 */
	private int mSeatGridWidth;  //行数
	/**
	 * Filled from the area's "y" value; seat x coordinates are checked against it.
	 */
	private int mSeatGridHeight; //列数
	/**
	 * Set in onActivityResult when payment returns any code other than 1; it makes back and
	 * toolbar navigation go through the confirmation dialog.
	 */
	private boolean mOrderUnpaid = false;
	private int mOrderId;
	private int mRefer;
	private String mReferParam;
	private ProgressDialog mProgressDialog;
	private LoadSeatsTask mLoadSeatsTask;
	private SubmitOrderTask mSubmitOrderTask;
	private boolean mCollapsed = false;
	/**
	 * Height of the selected-seat list captured just before collapsing, used as the target when it
	 * is expanded again.
	 */
	private int mSavedListHeight;
	private ValueAnimator mCollapseAnimator;
	private List<SeatInfo> mSelectedSeats = new ArrayList<SeatInfo>();
	/**
	 * Chip views removed from the selected list are kept here and reused by onSeatClicked instead
	 * of inflating a new one.
	 */
	private List<View> mRecycledSeatsView = new ArrayList<View>();
	
	private ViewDownloadStatusBox mViewDownloadStatusBox;
	private TextView mTitleView;
	private Button mOrderBtn;
	private ImageView mShowHideListBtn;
	private TextView mSelectedSeatsSummary;
	private TextView mSelectedSeatsCount;
	private FlowRadioGroup mSelectedSeatsView;
	private SeatChooseView mSeatChooseView;
	private ItemSection[] mSeatRows;
	private Bitmap mSeatAvailableBitmap;
	private Bitmap mSeatSoldBitmap;
	private Bitmap mSeatSelectedBitmap;
	private SelectedSeatClickListener selectedSeatClickListener = new SelectedSeatClickListener();
	private AreaSeatAdapter mSeatAdapter = new AreaSeatAdapter();
	
	// 座位状态: 1 可选, 2 无座, 3 已售, 4 已选
	private class AreaSeatAdapter extends SeatAdapter{
		@Override
		public int getRowCount() {
			return mSeatGridWidth;
		}
		@Override
		public int getColumnCount() {
			return mSeatGridHeight;
		}
		@Override
		public String getSeatLabel(int seatRow){
			if (seatRow < 0 || seatRow >= mSeatGridWidth){
				return "";
			}
			if (mSeatRows[seatRow] == null){
				return "";
			}
			return mSeatRows[seatRow].sectionName;
		}
		@Override
		public int getSeatState(int row, int col){
			if (row < 0 || row >= mSeatGridWidth){
				return 2;
			}
			if (col < 0 || col >= mSeatGridHeight){
				return 2;
			}
			//选中
			if (findSelectedSeat(row,col)!=null){
				return 4;
			}else{
				if (mSeatRows[row] != null){
					SeatInfo seat = mSeatRows[row].items[col];
					if (seat != null){
						if (seat.status == 0){
							return 1;
						}else if (seat.status == 2 || seat.status == 3){
							return 3;
						}
					}
				}
				return 2;
			}
		}
		@Override
		public Bitmap getSeatBitmap(int state){
			switch (state){
			case 1:
				return mSeatAvailableBitmap;
			case 3:
				return mSeatSoldBitmap;
			case 4:
				return mSeatSelectedBitmap;
			}
			return null;
		}
	}
	
	private class SubmitOrderTask extends ThreadPoolTask<Void, Void, OrderResult> {

		private String mJsonRoom;
		private int mUid;
		private String mSid;
		private int mSeatCount;
		private int mInconSinglePriceSel;

		/**
		 * The user id and session id are read here on the calling thread, when the task is built,
		 * not in the background.
		 */
		public SubmitOrderTask(int seatCount,int totalFee,String jsonRoom) {
			
			mUid = UserManager.getInstance().getUser().getUid();
			mSid = UserManager.getInstance().getUser().getSid();
			mSeatCount = seatCount;
			mInconSinglePriceSel = totalFee;
			mJsonRoom = jsonRoom;
		}

		@Override
		protected OrderResult doInBackground(Void... params) {
			MangaApi mangaApi = new MangaApi();
			// The summed seat price is passed for both fee arguments.
			return mangaApi.placeOrder(mUid,
					mGoodsId,
					mSid,
					mSeatCount,
					mInconSinglePriceSel,
					mInconSinglePriceSel,
					mJsonRoom,
					"","","",0);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(ActivityPickAreaSeat.this);
		}

		@Override
		protected void onPostExecute(OrderResult result) {
			super.onPostExecute(result);
			dismissProgress(ActivityPickAreaSeat.this);

			if (result!=null){
				int retCode = result.retCode;
				// On success the order id is kept for confirmExit. The extend info joins goods and
				// order id, e.g. goods 12 and order 345 give "12,345".
				if (retCode == 0){
					mOrderId = result.orderId;
					String subject = getString(2131689862,mGoodsName);
					String orderExtendInfo = mGoodsId+","+result.orderId;					
					ActivityPayForOrder.launchPayActivity(ActivityPickAreaSeat.this, 1001, 
							result.orderId, mInconSinglePriceSel, 
							subject, subject, "ORDER",orderExtendInfo,result.displayPayWays, result.payWays, result.timeout);
				}else if (retCode == 201){					
					showToastRes(ActivityPickAreaSeat.this, 2131689747);
				}else if (retCode == 203){
					showToastRes(ActivityPickAreaSeat.this, 2131689750);
				}else if (retCode == 204){
					showToastRes(ActivityPickAreaSeat.this, 2131689749);
				}else{
					if (TextUtils.isEmpty(result.msg)){
						showToast(getString(2131689745,result.retCode));
					}else{
						AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ActivityPickAreaSeat.this);
						dlgBuilder.setTitle(2131689496);
						dlgBuilder.setMessage(result.msg);
						dlgBuilder.setPositiveButton(2131689722, null);
						dlgBuilder.show();
					}
				}

				// Every failed order, and a null result as code -1, is reported as event type 6.
				if (result.retCode != 0){
					BukaUtils.reportExhibitionEvent(mGoodsId, 0, mRefer, mReferParam, 6, Integer.toString(result.retCode));
				}
			}else{
				showToast(getString(2131689745,-1));
				BukaUtils.reportExhibitionEvent(mGoodsId, 0, mRefer, mReferParam, 6, Integer.toString(-1));
			}
			
			// Runs in every case, including when result is null.
			FileUtil.showDialogFor(ActivityPickAreaSeat.this, result);
		}
	}
	
	private class LoadSeatsTask extends ThreadPoolTask<Void, Void, ProductList> {

		@Override
		protected ProductList doInBackground(Void... params) {
			MangaApi mangaApi = new MangaApi();
			int areaId = mAreaId;
			String json = null;
			try{
				// Request body: {"f":"func_getplacearea","areaid":<area>}.
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("f", "func_getplacearea");
				jsonObj.put("areaid", areaId);
				json = jsonObj.toString();
			}catch (JSONException e) {
				return null;
			}
			
			String serverResult = mangaApi.postToServer(json);

			ProductList productList = null;
			// An empty reply leaves productList null, which onPostExecute shows as an error with
			// retry.
			if (!TextUtils.isEmpty(serverResult)){
				productList = new ProductList();
				try{
					JSONObject jsonInfo = new JSONObject(serverResult);
					productList.retCode = BukaUtils.optInt(jsonInfo, "ret",0);
					productList.msg = BukaUtils.optString(jsonInfo, "msg","");
					BukaUtils.optInt(jsonInfo, "areaid",0);
					productList.title = BukaUtils.optString(jsonInfo, "name","");
					// The ProductList fields are reused: total holds the row count, pageIndex the
					// column count and pageCount the seat limit, and applySeatData reads them back
					// in that sense.
					productList.total = BukaUtils.optInt(jsonInfo, "x", 0);
					productList.pageIndex = BukaUtils.optInt(jsonInfo, "y", 0);
					productList.pageCount = BukaUtils.optInt(jsonInfo, "max_num", 0);
					
					JSONArray seats = BukaUtils.optJsonArray(jsonInfo, "seats");
					if (seats != null){
						int len = seats.length();
						productList.sections = new SeatInfo[len];
						for(int i=0;i<len;i++){
							// A malformed entry throws, and the catch below discards the partial
							// list so the retry box is shown instead.
							JSONObject seatObj = seats.getJSONObject(i);
							SeatInfo seat = new SeatInfo();
							seat.id = BukaUtils.optInt(seatObj, "id",0);
							seat.name = BukaUtils.optString(seatObj, "name","");
							seat.price = BukaUtils.optInt(seatObj, "price", 0);
							seat.y = BukaUtils.optInt(seatObj, "y", 0);
							seat.x = BukaUtils.optInt(seatObj, "x", 0);
							seat.row = BukaUtils.optString(seatObj, "row","");
							seat.col = BukaUtils.optString(seatObj, "col","");
							seat.status = BukaUtils.optInt(seatObj, "status",-1);
							productList.sections[i] = seat;
						}
					}
				}catch (JSONException e) {
					productList = null;
				}
			}
			return productList;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if ( mViewDownloadStatusBox != null){
				mViewDownloadStatusBox.showLoading();
			}
		}

		@Override
		protected void onPostExecute(ProductList result) {
			super.onPostExecute(result);
			if (mViewDownloadStatusBox != null){
				mViewDownloadStatusBox.hideBox();
			}
			// A non-zero ret is treated like a failed load, not shown as data.
			if (result!=null && result.retCode == 0){
				applySeatData(ActivityPickAreaSeat.this, result);
			}else{
				//显示错误
				if (mViewDownloadStatusBox != null){
					mViewDownloadStatusBox.showErrorWithRetry(2131690812,2131689723, NONE);
				}
			}
		}
	}
	
	/**
	 * The dialog is built once and reused for later orders; dismissProgress does nothing if it was
	 * never built.
	 */
	static void showProgress(ActivityPickAreaSeat activity){
		if (activity.mProgressDialog == null){
			activity.mProgressDialog = ProgressDialog.show(activity, null, activity.getString(2131690688), true);
		}		
		activity.mProgressDialog.show();
	}
	
	static void dismissProgress(ActivityPickAreaSeat activity){
		if (activity.mProgressDialog!=null){
			activity.mProgressDialog.dismiss();
		}
	}
	
	static void showToastRes(ActivityPickAreaSeat activity,int stringResId){
		activity.showToast(activity.getString(stringResId));
	}
	
	/**
	 * Resets the summary and disables the order button, then rebuilds the grid. Seats whose
	 * 1-based x or y lies outside the grid are skipped. With 10 rows and 20 columns, a seat at
	 * y=3, x=5 is stored in mSeatRows[2].items[4], while one at y=11 is dropped.
	 */
	static void applySeatData(ActivityPickAreaSeat activity,ProductList product){
		
		activity.mTitleView.setText(activity.getString(2131690675,product.title));
		activity.mSelectedSeatsView.setVisibility(View.GONE);
		activity.mSelectedSeatsSummary.setText(activity.getString(2131690677,product.pageCount));
		activity.mSelectedSeatsCount.setText("");
		activity.mOrderBtn.setEnabled(false);
		activity.mOrderBtn.setText(2131690692);
		
		activity.mSeatGridWidth = product.total;
		activity.mSeatGridHeight = product.pageIndex;
		activity.mMaxSeats = product.pageCount;
		// Rows are created only when a seat lands in them, so rows with no seats stay null; the
		// adapter returns a blank label and state 2 for them.
		activity.mSeatRows = new ItemSection[activity.mSeatGridWidth];
		
		if (product.sections!= null){
			int seatCount = product.sections.length;
			for(int i=0;i<seatCount;i++){
				SeatInfo origSeat = product.sections[i];
				//sanity check
				if (origSeat.y <= 0){
					continue;
				}
				if (origSeat.x <= 0){
					continue;
				}
				if (origSeat.y > product.total){
					continue;
				}
				if (origSeat.x > activity.mSeatGridHeight){
					continue;
				}
				
				//sanity ok
				int row = origSeat.y-1;
				int col = origSeat.x-1;
				
				// The row's label is taken from the first seat placed in it. A later seat with the
				// same coordinates overwrites the earlier one.
				if (activity.mSeatRows[row] == null){
					ItemSection section = new ItemSection();
					section.sectionName = origSeat.row;
					section.items = new SeatInfo[activity.mSeatGridHeight];
					
					activity.mSeatRows[row] = section;
				}
				
				activity.mSeatRows[row].items[col] = origSeat;
			}
		}
		
		activity.mSeatChooseView.setAdapter(activity.mSeatAdapter);
		activity.mSeatAdapter.refresh();
	}
	
	/**
	 * With an unpaid order, confirming starts SeatAreaRunnable on a new thread with the user,
	 * session and order id and then finishes; the negative button only closes the dialog. With no
	 * unpaid order the screen finishes at once with RESULT_CANCELED.
	 */
	private void confirmExit(){
		if (mOrderUnpaid){
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			dlgBuilder.setTitle(2131689496);
			dlgBuilder.setMessage(2131690110);
			dlgBuilder.setNegativeButton(2131689720, null);
			dlgBuilder.setPositiveButton(2131689722,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {	
					int orderId = mOrderId;
					int uid = UserManager.getInstance().getUser().getUid();
					String sid = UserManager.getInstance().getUser().getSid();
					new Thread(new SeatAreaRunnable(
							ActivityPickAreaSeat.this,
							uid,
							sid,
							orderId
							)).start();
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			dlgBuilder.show();
		}else{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Linear search that compares each seat's 1-based coordinates with the 0-based grid position;
	 * returns null when that cell is not selected.
	 */
	private SeatInfo findSelectedSeat(int seatRow,int seatCol){
		SeatInfo selectedSeat = null;
		for(SeatInfo seat : mSelectedSeats){
			if (seat.y - 1 == seatRow && seat.x - 1 == seatCol){
				selectedSeat = seat;
				break;
			}
		}
		return selectedSeat;
	}
	
	/**
	 * With nothing selected it hides the list and its toggle, shows the seat-limit prompt and
	 * disables ordering. Otherwise it resets the list to expanded and totals the prices.
	 */
	private void refreshSummary(){
		if (mSelectedSeats.isEmpty()){
			mSelectedSeatsView.setVisibility(View.GONE);
			mShowHideListBtn.setVisibility(View.GONE);
			
			mSelectedSeatsSummary.setText(getString(2131690677,mMaxSeats));
			mSelectedSeatsCount.setText("");
			mOrderBtn.setEnabled(false);
			mOrderBtn.setText(2131690692);
		}else{
			mCollapsed = false;
			mShowHideListBtn.setVisibility(View.VISIBLE);
			mShowHideListBtn.setImageResource(2131231632);
			mSelectedSeatsView.setVisibility(View.VISIBLE);
			
			int count = mSelectedSeats.size();
			int price = 0;
			// Prices are summed as integers and divided by 100 for display, e.g. 5000 and 3800
			// give 8800, shown as "88.00".
			for (SeatInfo seat : mSelectedSeats){
				price += seat.price;
			}
			mSelectedSeatsSummary.setText(Html.fromHtml(getString(2131690679,BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(price, 100.0)))));
			mSelectedSeatsCount.setText(getString(2131690678,count));
			mOrderBtn.setEnabled(true);
			mOrderBtn.setText(2131690844);
		}
		// Refreshing last makes the grid redraw each seat's state from the updated selection.
		mSeatAdapter.refresh();
	}
	
	private void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	private void loadSeats(){
		// Any earlier load is cancelled before a new one starts, so a retry does not run beside an
		// older request.
		if (mLoadSeatsTask != null){
			mLoadSeatsTask.cancel(true);
		}
		mLoadSeatsTask = new LoadSeatsTask();
		mLoadSeatsTask.executeOnThreadPool(new Void[0]);
	}
	
	/**
	 * Animates the list's layout height over 300 ms between the two values.
	 */
	private void animateList(int curHeight,int targetHeight){
		mCollapseAnimator = ValueAnimator.ofInt(curHeight,targetHeight);
		mCollapseAnimator.setDuration(300);
		mCollapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int value = ((Integer)animator.getAnimatedValue()).intValue();
				ViewGroup.LayoutParams lp = mSelectedSeatsView.getLayoutParams();
				lp.height = value;
				mSelectedSeatsView.requestLayout();
			}
		});
		mCollapseAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
				mSelectedSeatsView.setVisibility(View.VISIBLE);
				// The toggle is disabled while animating, so a second tap cannot start an
				// overlapping animation.
				mShowHideListBtn.setEnabled(false);
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {				
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				mShowHideListBtn.setEnabled(true);
				mSelectedSeatsView.setVisibility(mCollapsed ? View.GONE : View.VISIBLE);
				
				ViewGroup.LayoutParams lp = mSelectedSeatsView.getLayoutParams();
				// Going back to WRAP_CONTENT lets the list resize when chips are later added or
				// removed.
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mSelectedSeatsView.requestLayout();
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {				
			}
		});
		mCollapseAnimator.start();
	}

	/**
	 * Taps outside the grid are ignored. Tapping a selected seat deselects it and recycles its
	 * chip. Tapping an unselected seat selects it only when its status is 0 and the limit is not
	 * reached; at the limit a toast shows the limit.
	 */
	public void onSeatClicked(int row, int col) {
		if (row >= 0 && row < mSeatGridWidth && col >= 0 && col < mSeatGridHeight){
			SeatInfo selectedSeat = findSelectedSeat(row,col);
			if (selectedSeat != null){
				mSelectedSeats.remove(selectedSeat);
				//find the view that display selected seat
				View child = mSelectedSeatsView.findViewWithTag(selectedSeat);
				if (child != null){
					mSelectedSeatsView.removeView(child);
					//keep it for fast display
					mRecycledSeatsView.add(child);
				}
				refreshSummary();
			}else {
				ItemSection selectedSection = mSeatRows[row];
				if (selectedSection != null){
					SeatInfo seat = selectedSection.items[col];
					if (seat != null && seat.status == 0){
						if (mSelectedSeats.size() < mMaxSeats){
							mSelectedSeats.add(seat);
							//add to selected seats
							View child;

							if (!mRecycledSeatsView.isEmpty()){
								child = mRecycledSeatsView.remove(0);
							}else{
								child = getLayoutInflater().inflate(2131493264, mSelectedSeatsView, false);
							}
							
							TextView acctignView = (TextView) child.findViewById(R.id.name);
							String acctign = seat.name;
							// Seats without a name are labelled from their row and column strings.
							if (TextUtils.isEmpty(acctign)){
								acctign = getString(2131690842,seat.row,seat.col);
							}							
							acctignView.setText(getString(2131690680,acctign,BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(seat.price, 100.0))));
							
							child.setOnClickListener(selectedSeatClickListener);
							// The seat is stored as the tag so findViewWithTag and
							// SelectedSeatClickListener can map the chip back to its seat.
							child.setTag(seat);
							mSelectedSeatsView.addView(child);							
							
							refreshSummary();
						}else {
							showToast(getString(2131690677, mMaxSeats));
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for the payment request started by SubmitOrderTask are handled here.
		if (requestCode == 1001){
			int refer;
			// Payment result codes map to report values: 1 to 1, 2 to 4, 3 to 3, and any other to
			// 2; they are reported as event type 7.
			if (resultCode == 1){
				refer = 1;
			}else if (resultCode == 2){
				refer = 4;
			}else if (resultCode == 3){
				refer = 3;
			}else {
				refer = 2;
			}
			
			BukaUtils.reportExhibitionEvent(mGoodsId, 0, mRefer, mReferParam, 7, Integer.toString(refer));
			
			mOrderUnpaid = resultCode != 1;
			// Only code 1 closes this screen with RESULT_OK; every other code keeps it open and
			// marks the order unpaid.
			if (resultCode == 1){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mOrderUnpaid){
			confirmExit();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id==2131297525){
			// The request body is {"placeid":…,"areaid":…,"seatids":[…]}, and the seat prices are
			// summed in the same loop. If building the JSON fails, jsonRoom stays null and nothing
			// is submitted.
			if (!mSelectedSeats.isEmpty()){
				int sumInconSinglePriceSel = 0;
				String jsonRoom = null;
				JSONArray jsonSeatids;
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("placeid", mPlaceId);
					jsonObj.put("areaid", mAreaId);
					jsonSeatids = new JSONArray();
					for (SeatInfo seat : mSelectedSeats){
						sumInconSinglePriceSel += seat.price;
						jsonSeatids.put(seat.id);
					}
					jsonObj.put("seatids", jsonSeatids);
					jsonRoom = jsonObj.toString();
				} catch (JSONException e) {
				}
				
				if (!TextUtils.isEmpty(jsonRoom)){
					// A pending submission is cancelled before the new one starts.
					if (mSubmitOrderTask != null){
						mSubmitOrderTask.cancel(true);
					}
					
					mSubmitOrderTask = new SubmitOrderTask(mSelectedSeats.size(),sumInconSinglePriceSel,jsonRoom);
					mSubmitOrderTask.executeOnThreadPool(new Void[0]);
				}
			}
		}else if (id==2131297654){
			mCollapsed = !mCollapsed;
			mShowHideListBtn.setImageResource(mCollapsed ? 2131231633 : 2131231632);
			// Ending a running animation first snaps the list to its final state, so the height
			// saved next is not taken mid-animation.
			if (mCollapseAnimator != null){
				mCollapseAnimator.end();
			}
			if (mCollapsed){
				mSavedListHeight = mSelectedSeatsView.getHeight();
				animateList(mSavedListHeight,0);
			}else{
				// Expanding goes back to the height saved at the last collapse.
				animateList(0, mSavedListHeight);
			}
		}
	}
	
	/**
	 * Tapping a chip deselects its seat, just like tapping that seat on the grid.
	 */
	private class SelectedSeatClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			SeatInfo seat = (SeatInfo) v.getTag();
			mSelectedSeats.remove(seat);
			mSelectedSeatsView.removeView(v);
			//keep it for fast display
			mRecycledSeatsView.add(v);
			
			refreshSummary();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492953);
		
		Intent intent = getIntent();
		// Missing integer extras default to 0 and missing string extras to null.
		mGoodsId = intent.getIntExtra("gid", 0);
		mGoodsName = intent.getStringExtra("goods_name");
		mPlaceId = intent.getIntExtra("place_id", 0);
		mAreaId = intent.getIntExtra("area_id", 0);
		mRefer = intent.getIntExtra("refer", 0);
		mReferParam = intent.getStringExtra("refer_param");
		
		// The three seat images are decoded once here and handed to the grid through
		// getSeatBitmap.
		mSeatAvailableBitmap = BitmapFactory.decodeResource(getResources(), 2131231546);
		mSeatSelectedBitmap = BitmapFactory.decodeResource(getResources(), 2131231548);
		mSeatSoldBitmap = BitmapFactory.decodeResource(getResources(), 2131231550);
		
		Toolbar toolbar = (Toolbar) findViewById(2131297743);
		// Toolbar navigation goes through confirmExit, the same check the back key uses when an
		// order is unpaid.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		
		mTitleView = (TextView) findViewById(butterknife.R.id.title);
		mOrderBtn = (Button) findViewById(2131297525);
		mOrderBtn.setOnClickListener(this);

		mShowHideListBtn = (ImageView)findViewById(2131297654);
		mShowHideListBtn.setOnClickListener(this);
		
		mSelectedSeatsSummary = (TextView)findViewById(2131296764);
		mSelectedSeatsCount = (TextView)findViewById(2131297527);
		mSelectedSeatsView = (FlowRadioGroup)findViewById(2131297524);
		
		//init seat cooser
		mSeatChooseView = (SeatChooseView)findViewById(2131297322);
		mSeatChooseView.setItemClickListener(this);
		
		mViewDownloadStatusBox = (ViewDownloadStatusBox) findViewById(2131296697);
		mViewDownloadStatusBox.setIDownloadStatusBoxBtn(this);
		
		// Loading starts only after the status box is found, since the task's pre-execute step
		// shows loading in it.
		loadSeats();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//free resouce
		if (mLoadSeatsTask!=null){
			mLoadSeatsTask.cancel(true);
			mLoadSeatsTask = null;
		}
		
		if (mSubmitOrderTask!=null){
			mSubmitOrderTask.cancel(true);
			mSubmitOrderTask = null;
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
	public void onRetry(int what) {
		loadSeats();
	}

}
