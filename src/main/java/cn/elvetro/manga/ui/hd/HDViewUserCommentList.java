/*
 * Lists the discussion comments of the user whose id is given to setUid, fetching pages of 50 from
 * MangaApi through the base class's fetchData hook. Each row shows manga name, time, content, and
 * either an unread count or a reply count. A tap passes the item to the Callback and clears its
 * unread count. A long press opens a menu that has a delete entry only for the logged-in author.
 * When uid is the logged-in user, each row's action view asks for confirmation and starts a
 * DeleteCommentTask. On success TaskListener removes the item from dataList and refreshes the
 * list.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.support2.DeleteCommentTask;
import app.support2.ReplyTextParser;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;

import com.huawei.android.hms.base.R;

import java.util.Iterator;

public class HDViewUserCommentList extends HDViewBaseMangaCommentList {
	private ItemClickListener itemClickListener = new ItemClickListener();
	private ItemLongClickListener itemLongClickListener = new ItemLongClickListener(); 
	private DeleteCommentTask loadTask;
	private TaskListener taskListener = new TaskListener();
	private DeleteClickListener deleteClickListener = new DeleteClickListener();
	
	private Callback callback;

	private int uid;
	/**
	 * Computed only inside setUid, so it reflects the login state at that moment and is not
	 * updated if the user logs in or out later.
	 */
	private boolean isOwnComments = false;
	
	class ViewHolder {
		public TextView contentView;
		public TextView nameView;
		public TextView timeView;
		public TextView statusView;
		public TextView actionView;
	}
	
	public interface Callback {
		void onItemRead(CommentItem item);
		void onItemSelected(CommentItem item);
	}
	
	public HDViewUserCommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setupList(BaseAdapter adapter) {
		// The adapter argument is ignored and null goes to the base class; the click and
		// long-click listeners are then attached to its list view.
		super.setupList(null);
		getListView().setOnItemClickListener(itemClickListener);
		getListView().setOnItemLongClickListener(itemLongClickListener);
		
	}
	
	public static final int DEFAULT_VALUE = 0; 
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long pid) {
			// Positions at or past the end of dataList are ignored.
			if(dataList != null && dataList.size() > position) {
				dispatchAction(dataList.get(position));			
			}
		}
	}
	
	@Override
	protected Object fetchData(int page) {
		MangaApi requester = new MangaApi();
		
		// Unlike isOwnComments, the own-user check here is re-evaluated on every page fetch.
		if(UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUserId() == uid) {
			return requester.getUserDiscussList(uid, page, 50);
		} else {
			return requester.getUserDiscussListAndReset(uid, page, 50);
		}
	}
	
	@Override
	public void release() {
		super.release();
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public void setUid(int uid) {
		this.uid = uid;
		isOwnComments = UserManager.getInstance().isLoginValid()
				&& UserManager.getInstance().getUser().getUserId() == this.uid;
	}
	
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(dataList != null && dataList.size() > position) {
				CommentItem item = dataList.get(position);
				String[] items;
				// The array is sized first and filled by index, so index 2 (delete) exists only
				// when the logged-in user wrote this comment.
				if(UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUserId() == item.userId) {
					//copy, reply, delete
					items = new String[3];
					items[2] = getContext().getString(2131690379);
				} else {
					//copy, reply
					items = new String[2];
				}
				items[0] = getContext().getString(2131690376);
				items[1] = getContext().getString(2131690375);
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setItems(items,
						new CommentOptionListener(HDViewUserCommentList.this, item));
				builder.setCancelable(true);
				Dialog dialog = builder.create();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
			// True is returned even for an out-of-range position, so the long press is always
			// consumed and no click follows it.
			return true;
		}
	}
	
	/**
	 * 查看该讨论内容
	 * @param item
	 */
	void dispatchAction(CommentItem item) {
		if(item != null && callback != null) {
			callback.onItemSelected(item);
			item.unread = 0;
			adapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * 标记消息为已读
	 * @param item
	 */
	void markRead(CommentItem item) {
		if(item != null && callback != null) {
			callback.onItemRead(item);
		}		
	}
	
	@Override
	public CharSequence buildTitle(ReplyTextParser parser, CommentItem item) {
		// Matches createItemView: items with appVersion > 0 use parsed text, while older ones get
		// no title here and show raw text.
		if(item.appVersion > 0) {
			return parser.parse(item.text);
		}
		
		return null;
	}
	
	@Override
	public View createItemView(int position, View view, ViewGroup parent,
			CommentItem item) {
		ViewHolder holder;
		if(view == null) {
			view = LayoutInflater.from(getContext()).inflate(2131493118, parent, false);
			
			holder = new ViewHolder();
			holder.contentView = (TextView) view.findViewById(2131296580);
			holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			// setMovementMethod makes links tappable but also turns on focus and click handling
			// for the TextView. Turning these off again lets row taps and long presses reach the
			// ListView.
			holder.contentView.setFocusable(false);
			holder.contentView.setClickable(false);
			holder.contentView.setLongClickable(false);
			
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.timeView = (TextView) view.findViewById(butterknife.R.id.time);
			holder.statusView = (TextView) view.findViewById(2131296553);
			holder.actionView =(TextView) view.findViewById(2131296614);
			// One listener serves every row; the comment id reaches it through the view's tag, set
			// at bind time.
			holder.actionView.setOnClickListener(deleteClickListener);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
				
		holder.nameView.setText(item.mangaName);
		holder.timeView.setText(item.timeText);
		holder.contentView
				.setText(item.appVersion > 0 ? item.displayText : item.text);		
		// Both branches set a colour and text because recycled rows keep whatever the previous
		// item set.
		if(item.unread > 0) {
			holder.statusView.setTextColor(getContext().getResources().getColor(2131099787));
			holder.statusView.setText(getContext().getString(2131689882, item.unread));			
		}
		else {
			holder.statusView.setTextColor(getContext().getResources().getColor(2131099834));
			holder.statusView.setText(getContext().getString(2131689870, item.replyCount));
		}
		
		if(isOwnComments) {
			holder.actionView.setVisibility(View.VISIBLE);
			// The boxed disId is read back by DeleteClickListener. INVISIBLE rather than GONE
			// keeps the row layout the same for other users' lists.
			holder.actionView.setTag(item.disId);
		} else {
			holder.actionView.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	class DeleteClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is always set before the view is clickable, since the view is visible only
			// in the branch that sets it.
			int disId = (Integer)v.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(2131689496);
	        builder.setMessage(2131689943);
	        // Only the positive button acts, passing disId to CommentCallbackListener; the
	        // negative button just dismisses.
	        builder.setPositiveButton(2131689722, new CommentCallbackListener(HDViewUserCommentList.this, disId));
	        builder.setNegativeButton(2131689720, null);
	        builder.show();	
		}
	}
	
	class TaskListener implements DeleteCommentTask.DeleteListener {
		@Override
		public void onDeleteSucceeded(int disId, int replyId, String errText) {
			//在列表中删除该评论
			for(Iterator<CommentItem> i = dataList.iterator(); i.hasNext();) {
				CommentItem commentItem = i.next();
				if(commentItem.disId == disId) {
					//删除结束请求刷新列表讨论数据
					i.remove();
					adapter.notifyDataSetChanged();
					
					break;
				}
			}
			
		}

		@Override
		public void onDeleteFailed(int disId, int replyId, String errText) {
			//do nothing
		}
		
	}
	
	void deleteComment(int disId) {
		if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		
		// Each call creates a new task and overwrites loadTask; its result comes back through
		// taskListener.
		loadTask = new DeleteCommentTask(getContext(), disId);
		loadTask.setListener(taskListener);
		loadTask.executeOnThreadPool(new Void[0]);
	}
}
