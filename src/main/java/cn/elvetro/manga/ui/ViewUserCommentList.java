/*
 * Shows one user's comments as a network list that loads page by page. requestPage chooses the API
 * call by whether the logged-in user is the one shown. parseResponse appends only comments whose
 * postId is not yet listed, then refreshes the CommentAdapter. The static helpers take the list
 * and a row position, and open that row's replies, its manga's comment page or an option menu. The
 * comments list is shared by all of these and is emptied by setListener and reset.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import cn.elvetro.manga.logic.Comment;
import cn.elvetro.manga.logic.CommentApi;
import cn.elvetro.manga.logic.CommentPage;
import cn.elvetro.manga.logic.SessionManager;
import cn.elvetro.manga.logic.StatusResult;

public class ViewUserCommentList extends ViewNetListBase {
	/**
	 * Stays 0 until setUserId is called; requestPage sends it with every page request.
	 */
	private int userId = 0;
	//该listview中的comment list
	ArrayList comments = new ArrayList();
	// 列表adapter
	CommentAdapter adapter;

	private CommentListener listener;

	public ViewUserCommentList(Context context) {
		super(context);
	}

	public ViewUserCommentList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViewUserCommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Opens the replies of the comment at the given position
	static void openSubComment(ViewUserCommentList list, int position) {
		// Only positions below the list size are used; any larger position is ignored.
		if (list.comments != null && list.comments.size() > position) {
			Intent intent = new Intent(list.getContext(), ActivitySubComment.class);
			intent.putExtra("pid", ((Comment) list.comments.get(position)).postId);
			intent.putExtra("mid", ((Comment) list.comments.get(position)).mangaId);
			intent.putExtra("uid", ((Comment) list.comments.get(position)).userId);
			list.getContext().startActivity(intent);
			((Comment) list.comments.get(position)).newReplyCount = 0;
			if (list.adapter != null) {
				list.adapter.notifyDataSetChanged();
			}
		}
	}

	// Shows the option menu for the comment at the given position
	static void showCommentMenu(ViewUserCommentList list, int position) {
		if (list.comments != null && list.comments.size() > position) {
			// Two entries from string resources; CommentMenuClickListener gets the position so the
			// choice acts on the same row.
			String[] items = {list.getContext().getString(2131231207), list.getContext().getString(2131231213)};
			AlertDialog.Builder builder = new AlertDialog.Builder(list.getContext());
			builder.setItems(items, new CommentMenuClickListener(list, position));
			builder.setCancelable(true);
			builder.show();
		}
	}

	// Opens the comment page of the manga the comment at the given position belongs to
	static void openMangaComment(ViewUserCommentList list, int position) {
		if (list.comments != null && list.comments.size() > position) {
			Intent intent = new Intent(list.getContext(), ActivityMangaComment.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", ((Comment) list.comments.get(position)).mangaTitle);
			bundle.putInt("mid", ((Comment) list.comments.get(position)).mangaId);
			intent.putExtras(bundle);
			list.getContext().startActivity(intent);
		}
	}

	public final void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Setting a listener also empties the list, so rows loaded earlier are not kept.
	 */
	public final void setListener(CommentListener listener) {
		this.comments.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		this.listener = listener;
	}

	@Override
	public final void release() {
		listener = null;
		super.release();
		adapter = null;
	}

	@Override
	public final void initListView(BaseAdapter adapter) {
		// The adapter argument is ignored; a CommentAdapter built from this view is created and
		// passed to the base class instead.
		this.adapter = new CommentAdapter(this);

		super.initListView(this.adapter);

		setOnItemClickListener(new CommentItemClickListener(this));
		
		setOnItemLongClickListener(new CommentItemLongClickListener(this));
	}

	@Override
	public final void reset() {
		// Rows are cleared before the base reset so the adapter shows an empty list.
		if (comments != null) comments.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		super.reset();
	}

	@Override
	protected final void onRequestStart(Object param) {
	}

	protected final void onLoadEmpty() {
		if (listener != null) listener.onLoadEmpty();
	}

	@Override
	protected final Object requestPage(int position) {
		Object item = null;

		CommentApi commentsApi = new CommentApi();

		// 获取自己的评论需要登录
		if (SessionManager.getInstance().isLoggedIn() &&
			SessionManager.getInstance().getUser().getUid() == userId) {
			item = commentsApi.getOwnComments(userId,position);
		} else {
			item = commentsApi.getUserComments(userId,position);
		}
		return item;
	}

	@Override
	protected final StatusResult parseResponse(Object item) {
		StatusResult response = null;

		// A null page result gives null rather than a StatusResult.
		if (item == null) return null;

		// 把评论加入列表中
		CommentPage commentsResponse = (CommentPage) item;
		response = new StatusResult();
		response.code = commentsResponse.code;
		// success carries the page's more flag, not whether the request worked.
		response.success = commentsResponse.more;
		if (commentsResponse.comments != null && commentsResponse.comments.length > 0) {
			Comment[] newComments = commentsResponse.comments;
			int added = 0;

			// Each new comment is checked against comments, which also holds those added earlier
			// in this loop, so duplicates inside one page are dropped as well. For example, listed
			// postIds {5,7} and a page with {7,8,8} add one comment and set total to 1.
			for (Comment c:newComments) {
				boolean valid = true;

				//更新的评论在comments中是否存在
				for (Iterator iter = comments.iterator(); iter.hasNext();) {
					Comment existing = (Comment)iter.next();
					if (existing.postId == c.postId) {
						valid = false;
						break;
					}
				}
				//不存在,加入comments中
				if (valid) {
					added++;
					comments.add(c);
				}
			}
			adapter.notifyDataSetChanged();
			response.total = added;
		} else {
			//响应为空
			if (response.code == 0 && listener != null) listener.onNoComments();
		}

		return response;
	}
}
