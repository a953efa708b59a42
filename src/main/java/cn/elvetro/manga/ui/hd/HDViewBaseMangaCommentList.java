/*
 * Shows a comment list on top of HDViewNetListBase and loads user avatars for it. parseResult
 * reads each response as a ChapterListResult3, records the access flags later read by checkAccess,
 * and appends the items not seen before. It also indexes each item's disId under its userId in
 * positionsByImage. CommentAdapter.getView builds rows through createItemView, then shows a cached
 * avatar or queues downloads around the visible range. onBitmapLoaded caches each arriving bitmap,
 * trims the cache outside a widened window and paints every head view of that user. setupList must
 * run before loading, since it creates the list, the index and the loader.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.support2.ReplyTextParser;

import cn.elvetro.manga.logic.ChapterListResult3;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.logic.UserManager;

import java.util.ArrayList;
import java.util.List;

import app.util.BukaUtils;

public abstract class HDViewBaseMangaCommentList extends HDViewNetListBase implements PictureLoader.BitmapListener, ReplyTextParser.ReplyClickListener {
	protected CommentAdapter adapter;

	protected PictureLoader imageLoader;
	protected List<CommentItem> dataList;
	private ReplyTextParser textHelper;
	/**
	 * 第一级=userId，第二级=同userId对应的所有disId
	 */
	private SparseArray<ArrayList<Integer>> positionsByImage;

	/**
	 * Only compared with the next getView position, to guess the scroll direction for avatar
	 * prefetching.
	 */
	private int lastPosition;//上次getView的位置

	public HDViewBaseMangaCommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HDViewBaseMangaCommentList(Context context) {
		super(context);
	}

	public abstract CharSequence buildTitle(ReplyTextParser textHelper, CommentItem pItem);

	public abstract View createItemView(int position, View convertView, ViewGroup parent, CommentItem pItem);


	@Override
	protected void onPreLoad(Object result) {
		
	}

	/**
	 * Every reply link opens with the same fixed extras (comment-list referrer, null refer_param,
	 * empty title, support_sort 0), handed to the link dispatcher with the reply's disId and path.
	 */
	@Override
	public void onReplyClick(View view, int disId, String path) {
		Context context = getContext();
		Bundle extras = new Bundle();
		extras.putInt("refer", ReaderConstants.referCommentList);
		extras.putString("refer_param", null);
		extras.putString("title", "");
		extras.putInt("support_sort", 0);

		BukaUtils.dispatchLinkAction(context, disId, path, extras);
	}

	public List<CommentItem> getData() {
		return dataList;
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentItem data = dataList.get(position);
			final View view = createItemView(position, convertView, parent, data);

			//加载用户头像
			ImageView head = (ImageView) view.findViewWithTag(buildHeadTag(data.disId));
			// Only rows whose createItemView output has an ImageView tagged with
			// buildHeadTag(disId) get an avatar; the lookup is by tag, not by id.
			if(head != null) {
				//用于判断应该从第一个开始还是从最后一个开始运行任务
				boolean forward = position >= lastPosition;
				lastPosition = position;

				final int firstVisible = getFirstVisiblePosition();
				final int lastVisible = getLastVisiblePosition();

				Bitmap bitmap = imageLoader.getBitmap(data.userId);
				if(bitmap != null) {
					head.setImageBitmap(bitmap);
				} else {
					head.setImageResource(R.drawable.background_item_default);

					// Prefetching runs only when the last visible position is past the first; the
					// current item is queued below in either case.
					final int showCount = lastVisible - firstVisible;
					if(showCount > 0) {
						//删除可见范围大于showCount以外的任务
						int[] taskKeys = new int[showCount];
						for(int i = 0; i < showCount; i++) {
							int pos = firstVisible + i;
							taskKeys[i] = pos >= 0 && pos < dataList.size() ?
									dataList.get(pos).userId : 0;
						}
						// The user ids of positions firstVisible up to firstVisible + showCount -
						// 1 are passed to removeTasks; positions outside dataList contribute 0.
						imageLoader.removeTasks(taskKeys);

						//加载两倍可见范围内的任务
						int loadBymore = showCount * 2;
						int mask = forward ? 1 : -1;//是正向的还是逆向的
						int startPos = forward ? firstVisible : lastVisible;
						// Example: first 10 and last 14 give showCount 4, so 8 positions are
						// queued: 10 to 17 when scrolling forward, or 14 down to 7 backward.
						// Indices outside the list are skipped.
						for(int i = 0; i < loadBymore; i++) {
							int pos = i * mask + startPos;
							if(pos >= 0 && pos < dataList.size()) {
								imageLoader.enqueue(dataList.get(pos).userId, dataList.get(pos).headUrl);
							}
						}
					}

					imageLoader.enqueue(data.userId, data.headUrl);
				}
			}

			return view;
		}
	}

	/**
	 * 根据disId生成头像ImageView的标签
	 * @param disId 回帖id
	 * @return 自定义的标签，{@link View#setTag(Object)}
	 */
	protected Object buildHeadTag(int disId) {
		// The same string is built in getView and in onBitmapLoaded, so the head view must carry
		// exactly this tag for either of them to find it.
		return String.format("head_%d", disId);
	}

	@Override
	public void setupList(BaseAdapter pAdapter) {
		// Creates the list, the userId index and the loader here, so parseResult, setData and the
		// adapter all depend on this having run. The adapter argument is replaced by this class's
		// CommentAdapter.
		adapter = new CommentAdapter();
		dataList = new ArrayList<CommentItem>();
		positionsByImage = new SparseArray<ArrayList<Integer>>();

		//初始化头像加载器
		imageLoader = new PictureLoader();
		// Registers this view as the bitmap listener, so finished downloads arrive in
		// onBitmapLoaded.
		imageLoader.configure(2, this);
		imageLoader.setCacheDir(PathConfig.getUserHeadDir());

		//设置回复点击
		textHelper = new ReplyTextParser();
		textHelper.setListener(this);

		placeholder = getContext().getResources().getDrawable(R.drawable.hd_button_placeholder);

		super.setupList(adapter);
	}

	/**
	 * Linear scan that returns the first item with that disId, or null.
	 */
	protected CommentItem findItemById(int disId) {
		for(int i = 0; i < dataList.size(); i++) {
			if(dataList.get(i).disId == disId) {
				return dataList.get(i);
			}
		}
		return null;
	}

	@Override
	public void onBitmapLoaded(int userId, final Bitmap bitmap) {
		// Returns early once release has nulled the list or index, or while the list view does not
		// exist.
		if(bitmap == null || dataList == null || positionsByImage == null
				|| getListView() == null) {
			return;
		}

		int firstVisible = getFirstVisiblePosition();
		int lastVisible = getLastVisiblePosition();
		if(lastVisible >= firstVisible) {
			//可见范围的显示个数
			int showCount = lastVisible - firstVisible;

			//第一个显示个数和最后一个显示个数
			int startExpand = lastVisible + showCount;
			// The window runs from firstVisible - showCount to lastVisible + showCount. With first
			// 10 and last 14, showCount is 4 and positions 6 to 18 count as near.
			int endExpand = firstVisible - showCount;

			int count = endExpand;
			boolean insideVisible;
			for(insideVisible = false;
				count <= startExpand;
				count++) {
				if(count >= 0 && count < dataList.size()
						&& dataList.get(count).userId == userId) {
					insideVisible = true;
					break;
				}
			}
			//新图片不在可见范围内，则不处理
			if(!insideVisible) {
				return;
			}

			//清理可见范围以外的缓存图片
			for(int i = 0;
				i < dataList.size()
						&& imageLoader.getCacheSize() > showCount * 3;
				i++) {
				//看看图片能不能被回收掉
				if(i < endExpand
					|| (i > startExpand && imageLoader.isCached(dataList.get(i).userId))) {

					//找找 图片所对应的回帖视图是不是可显范围内的
					insideVisible = false;
					// The same user can have rows both inside and outside the window, so a bitmap
					// is recycled only if no position in the window shares that userId. The outer
					// scan stops once the cache holds at most three times showCount bitmaps.
					for(count = endExpand;
						count <= startExpand;
						count++) {
						if(count >= 0 && count < dataList.size()
								&& dataList.get(count).userId == dataList.get(i).userId) {
							insideVisible = true;
							break;
						}
					}
					if(!insideVisible) {
						imageLoader.recycleBitmap(dataList.get(i).userId);
					}
				}
			}

			// The new bitmap is cached only after trimming, so it is never a recycling candidate
			// in this pass.
			imageLoader.cacheBitmap(userId, bitmap);

			// Each disId stored for this user names one head view tag; views not currently in the
			// hierarchy are not found and are skipped.
			ArrayList<Integer> headTags = positionsByImage.get(userId);
			if(headTags != null) {
				for(int ind : headTags) {
					ImageView headView = (ImageView) findViewWithTag(buildHeadTag(ind));
					if(headView != null) {
						headView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	@Override
	public void reset() {
		// Clears the rows, the userId index and queued loads before the superclass reset, so
		// duplicates are judged afresh on the next load.
		if(dataList != null) {
			dataList.clear();
		}

		if(positionsByImage != null) {
			positionsByImage.clear();
		}

		if(imageLoader != null) {
			imageLoader.clearTasks();
		}

		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}

		super.reset();
	}

	@Override
	public void release() {
		// After this, onBitmapLoaded returns at once because the list and the index are null.
		super.release();

		if(imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}

		if(dataList != null) {
			dataList.clear();
			dataList = null;
		}

		if(positionsByImage != null) {
			positionsByImage.clear();
			positionsByImage = null;
		}
	}

	public void setData(List<CommentItem> pList) {
		// Appends the items as given, without the duplicate check and userId index that
		// parseResult keeps; setupList must have run first.
		dataList.addAll(pList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * These three are overwritten by every parseResult call with non-null data, and are read only
	 * by checkAccess and getLockMsg.
	 */
	private boolean intent = true;//点击前是否要登录
	private boolean vip = true;//是否已锁定
	private String message = "";//锁定提示信息
	public Drawable placeholder = null;

	@Override
	protected StatusResult parseResult(Object data) {
		// Null data yields a null status and leaves the access flags and the list untouched.
		if(data == null) {
			return null;
		}

		ChapterListResult3 result = (ChapterListResult3) data;
		// intent is true only when count is exactly 1; success is taken from result.locked, and
		// code and message come from retCode and msg.
		intent = result.count == 1;
		vip = result.free;
		message = result.message;

		StatusResult codeInfo = new StatusResult();
		codeInfo.success = result.locked;
		codeInfo.code = result.retCode;
		codeInfo.message = result.msg;

		// With no chapters, the status is returned before total is assigned.
		if(result.chapters == null || result.chapters.length <= 0) {
			return codeInfo;
		}

		// total counts every received item, including the ones dropped below as already present.
		codeInfo.total = result.chapters.length;
		for(CommentItem item : result.chapters) {
			item.displayText = buildTitle(textHelper, item);
			// An item is dropped when its userId already lists the same disId; otherwise its disId
			// joins that user's list and the item is appended. A userId seen for the first time
			// gets a new list.
			if(positionsByImage.indexOfKey(item.userId) >= 0) {
				boolean exist = false;
				for(int ind : positionsByImage.get(item.userId)) {
					if(item.disId == ind) {
						exist = true;
						break;
					}
				}

				if(!exist) {
					positionsByImage.get(item.userId).add(item.disId);
					dataList.add(item);
				}
			} else {
				ArrayList<Integer> headTags = new ArrayList<Integer>();
				headTags.add(item.disId);
				positionsByImage.append(item.userId, headTags);

				dataList.add(item);
			}
		}
		adapter.notifyDataSetChanged();

		return codeInfo;
	}

	public boolean checkAccess() {
		boolean showAlert = false;

		boolean triggerIntent =
				intent && !UserManager.getInstance().isLoginValid();
		// Example: vip false, count 1 and an invalid login show the login prompt, while vip true
		// shows the lock message whatever the login state. Either dialog makes the method return
		// false.
		if(vip || triggerIntent) {
			showAlert = true;
		}

		if(showAlert) {
			//弹出提示信息
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			if(vip) {
				String msg = getLockMsg();
				// An empty lock message from the last response falls back to a string resource.
				if(TextUtils.isEmpty(msg)) {
					msg = getContext().getString(R.string.have_not_comment_buy);
				}
				builder.setMessage(msg);
				builder.setPositiveButton(
						getContext().getString(R.string.alert_i_know),
						null);
			} else if(triggerIntent) {
				//提示登录
				builder.setMessage(R.string.message_vip_maybe);
				builder.setPositiveButton(
						getContext().getString(R.string.login_or_register),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent =
										new Intent(getContext(),
												HDActivityLogin.class);
								getContext().startActivity(intent);
							}
						});
				builder.setNegativeButton(
						getContext().getString(R.string.alert_maybe_afterward),
						null);
			}

			Dialog alertDlg = builder.create();
			alertDlg.setCancelable(true);
			alertDlg.setCanceledOnTouchOutside(true);
			alertDlg.show();

			return false;
		}

		return true;
	}

	public String getLockMsg() {
		return message;
	}
}
