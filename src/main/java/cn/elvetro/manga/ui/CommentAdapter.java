package cn.elvetro.manga.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elvetro.manga.logic.Comment;

/**
 * Rows of a ViewUserCommentList: the manga the comment is about and its count of new replies.
 */
class CommentAdapter extends BaseAdapter {
	final ViewUserCommentList list;

	CommentAdapter(ViewUserCommentList list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.comments.size();
	}

	@Override
	public Object getItem(int position) {
		return list.comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comment_sub_reply_item, parent, false);
		}
		Comment comment = (Comment) list.comments.get(position);
		((TextView) view.findViewById(R.id.name)).setText(comment.mangaTitle);
		((TextView) view.findViewById(R.id.like)).setText(Integer.toString(comment.newReplyCount));
		return view;
	}
}
