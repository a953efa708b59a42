/*
 * Shows the discussion list of one manga, fetched 50 comments per page from `MangaApi` and bound
 * row by row in `createItemView`. Taps on a row or its portrait go to the caller's
 * `CommentCallback`. A long press opens a one-option dialog handled by
 * `MangaCommentDeleteListener`, and `startTask` runs a `DeleteCommentTask` whose success removes
 * the comment locally. Loading starts once, the first time the page is shown, unless
 * `setFailed(true, …)` was called before.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.support2.DeleteCommentTask;
import app.support2.ReplyTextParser;

import cn.elvetro.common.widget.ViewBukaViewPager;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;

import com.huawei.android.hms.base.R;

import java.util.Iterator;

public class HDViewMangaMainCommentList extends HDViewBaseMangaCommentList implements ViewBukaViewPager.Page {

	class CommentViewHolder {

		RelativeLayout root;
		View clickArea;
		ImageView avatar;
		TextView nameView;
		TextView timeView;
		TextView topView;
		TextView contentView;
		TextView countView;
	}

	class CommentLongClickListener implements View.OnLongClickListener {

		/**
		 * Only the row root reacts; its tag is the position set in `createItemView`.
		 */
		@Override
		public boolean onLongClick(View v) {
			if (v.getId() == R.id.discuss_root) {
				int pos = (Integer) v.getTag();
				showDeleteCommentDialog(dataList.get(pos));
				return true;
			}
			return false;
		}
	}

	class CommentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			// Positions that no longer fit in `dataList` are ignored.
			if (pos >= 0 && pos < dataList.size()) {
				CommentItem item = dataList.get(pos);
				switch (v.getId()) {
				case R.id.discuss_root:
					if (callback != null) {
						callback.gotoSubComments(item.disId, item.userId);
					}
					break;
				case R.id.portrait:
					if (callback != null) {
						callback.gotoMemberInfo(item.userId);
					}
					break;
				}
			}
		}
	}

	class CommentTaskListener implements DeleteCommentTask.DeleteListener {
		@Override
		public void onDeleteSucceeded(int id, int code, String msg) {
			// Removes the first comment with the deleted id and refreshes only when one was found.
			for (Iterator<CommentItem> iter = dataList.iterator(); iter.hasNext();) {
				if (iter.next().disId == id) {
					iter.remove();
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}

		/**
		 * A failed delete leaves the list unchanged.
		 */
		@Override
		public void onDeleteFailed(int id, int errorCode, String msg) {

		}
	}

	public interface CommentCallback {
		/**
		 * 跳转至子回复
		 * @param id 该条回复的ID
		 */
		void gotoSubComments(int id, int userId);

		/**
		 * 查看个人信息
		 * @param userId 用户ID
		 */
		void gotoMemberInfo(int userId);
	}

	public static final int NO_ID = 0;
	private CommentCallback callback;
	private CommentTaskListener taskListener = new CommentTaskListener();
	/**
	 * Holds the latest delete task; `release` cancels it while it is still pending or running.
	 */
	private DeleteCommentTask loadTask;

	private int mid;
	private boolean failed;
	/**
	 * Makes `onPageShow` trigger `reset` once.
	 */
	private boolean loadRequested = false;
	private CommentClickListener clickListener;
	private CommentLongClickListener longClickListener;
	private TextView tipsView;

	public HDViewMangaMainCommentList(Context context) {
		super(context);
	}

	/**
	 * When failed, the message (or a default string when empty) appears in the tips view and the
	 * footer is hidden. It also stops `onPageShow` from loading. Passing false only clears the
	 * flag.
	 */
	public void setFailed(boolean isFailed, String message) {
		failed = isFailed;
		if (isFailed) {
			if (TextUtils.isEmpty(message)) {
				message = getContext().getString(2131689869);
			}
			setTipsText(message);
			setFooterVisible(false);
		}
	}

	/**
	 * The tips view is created once, centred in this layout; later calls reuse it and make it
	 * visible again.
	 */
	private void setTipsText(String text) {
		if (tipsView == null) {
			tipsView = new TextView(getContext());
			tipsView.setTextColor(getContext().getResources().getColor(2131099805));
			tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tipsView.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			tipsView.setLayoutParams(params);
			addView(tipsView);
		}
		tipsView.setVisibility(View.VISIBLE);
		tipsView.setText(text);
	}

	@Override
	public void onPageSelected(boolean selected) {
		if (selected) {
			onPageShow();
		}
	}

	@Override
	public void onPageShow() {
		if (!failed) {
			if (!loadRequested) {
				reset();
				loadRequested = true;
			}
		}
	}

	/**
	 * The single option's label depends on whether the logged-in user wrote the comment. Either
	 * choice goes to the same `MangaCommentDeleteListener`.
	 */
	private void showDeleteCommentDialog(final CommentItem item) {
		String lables[] = new String[1];
		if (UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUserId() == item.userId) {
			lables[0] = getContext().getString(2131690379);
		} else {
			lables[0] = getContext().getString(2131690385);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setItems(lables, new MangaCommentDeleteListener(this, item));
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public int getMid() {
		return mid;
	}

	@Override
	public void setupList(BaseAdapter adapter) {
		// One click listener and one long-click listener are shared by every row.
		clickListener = new CommentClickListener();
		longClickListener = new CommentLongClickListener();
		// Passes null so the base class supplies the adapter, and this class binds each row
		// through createItemView.
		super.setupList(null);
	}

	@Override
	protected void onLoadError(int page, String message) {
		if (page != 0 && !TextUtils.isEmpty(message)) {
			setTipsText(message);
		}
	}

	@Override
	protected Object fetchData(int page) {
		MangaApi mangaApi = new MangaApi();
		return mangaApi.getDiscussListByMid(getMid(), page, 50);
	}

	/**
	 * `cancel(true)` also interrupts the delete task if it is already running.
	 */
	@Override
	public void release() {
		super.release();
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = null;
	}

	public void setCallback(CommentCallback c) {
		callback = c;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent, CommentItem item) {
		CommentViewHolder vh;
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(2131493109, parent, false);
			vh = new CommentViewHolder();
			vh.root = v.findViewById(R.id.discuss_root);
			vh.clickArea = v.findViewById(R.id.portrait);
			vh.avatar = v.findViewById(R.id.avatar);
			vh.nameView = v.findViewById(R.id.name);
			vh.timeView = v.findViewById(butterknife.R.id.time);
			vh.topView = v.findViewById(androidx.browser.R.id.top);
			vh.contentView = v.findViewById(R.id.summary);
			// Setting the movement method makes a TextView focusable and clickable. The following
			// calls switch that off again, so taps on the text reach the row root.
			vh.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			vh.contentView.setFocusable(false);
			vh.contentView.setClickable(false);
			vh.contentView.setLongClickable(false);
			vh.countView = v.findViewById(R.id.count);
			v.setTag(vh);
		} else {
			vh = (CommentViewHolder) v.getTag();
		}

		vh.clickArea.setTag(position);
		vh.clickArea.setOnClickListener(clickListener);
		vh.clickArea.setEnabled(item.userId != 0);

		vh.root.setTag(position);
		vh.root.setOnClickListener(clickListener);
		vh.root.setOnLongClickListener(longClickListener);

		vh.nameView.setText(item.name);
		vh.topView.setVisibility(item.top ? View.VISIBLE : View.GONE);
		// An empty version clears the left drawable; any other value shows `placeholder`.
		if (item.version.equals("")) {
			vh.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			vh.nameView.setCompoundDrawablesWithIntrinsicBounds(placeholder, null, null, null);
		}
		vh.timeView.setText(item.timeText);
		// Comments with an `appVersion` above 0 show the prepared `displayText`; others show the
		// raw text.
		if (item.appVersion > 0) {
			vh.contentView.setText(item.displayText);
		} else {
			vh.contentView.setText(item.text);
		}
		vh.countView.setText(getContext().getString(2131689870, item.replyCount));

		vh.avatar.setTag(buildHeadTag(item.disId));
		return v;
	}

	@Override
	public CharSequence buildTitle(ReplyTextParser replyTextParser, CommentItem item) {
		if (item.appVersion > 0) {
			return replyTextParser.parse(item.text);
		}
		return null;
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Starts a delete for the given comment id on the thread pool. Its success callback removes
	 * that comment through `taskListener`.
	 */
	static void startTask(HDViewMangaMainCommentList list, int dis_id) {
		if (list.loadTask != null && list.loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			list.loadTask.cancel(true);
		}

		list.loadTask = new DeleteCommentTask(list.getContext(), dis_id);
		list.loadTask.setListener(list.taskListener);
		list.loadTask.executeOnThreadPool(new Void[0]);
	}

}
