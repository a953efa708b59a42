package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvetro.manga.logic.ReplyItem;

/**
 * Rows of a ViewCommentRepliesList: the replier's avatar, tagged with the reply's tag so that a
 * loaded avatar finds it, the name and the reply text, parsed when it holds links.
 */
class RepliesAdapter extends BaseAdapter {
	final ViewCommentRepliesList list;

	RepliesAdapter(ViewCommentRepliesList list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.replyItems.size();
	}

	@Override
	public Object getItem(int position) {
		return list.replyItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hd_list_item_discus, parent, false);
			view.findViewById(R.id.btn_discus).setOnClickListener(list.listener);
			view.findViewById(R.id.btn_replay).setOnClickListener(list.listener);
			((TextView) view.findViewById(R.id.tv_summary)).setMovementMethod(LinkMovementMethod.getInstance());
		}
		ReplyItem item = (ReplyItem) list.replyItems.get(position);
		view.findViewById(R.id.btn_discus).setTag(position);
		view.findViewById(R.id.btn_replay).setTag(position);

		ImageView avatar = (ImageView) view.findViewById(R.id.img_head);
		avatar.setTag(item.tag);
		Bitmap bitmap = list.bitmapLoader.getBitmap(item.userId);
		if (bitmap != null) {
			avatar.setImageBitmap(bitmap);
		} else {
			avatar.setImageDrawable(list.defaultDrawable);
		}

		((TextView) view.findViewById(R.id.tv_username)).setText(item.userName);
		((TextView) view.findViewById(R.id.tv_summary)).setText(item.linkCount > 0 ? item.parsedContent : item.content);
		return view;
	}
}
