/*
 * Shows feedback replies as a chat-style list: developer replies sit at the left in one colour,
 * all other replies at the right in another. setData copies the given replies into an internal
 * list that the inner adapter reads from. Both setData and refresh then notify the adapter and
 * scroll to the last row. setupAdapter must run first; until then adapter is null, so setData only
 * stores the data and refresh does nothing.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

public class HDViewUmengFeedbackReplyList extends ListView {
	/**
	 * Owned list that the adapter reads. setData copies entries into it, so later changes to the
	 * caller's list are not seen until setData is called again.
	 */
	private List<Reply> replies = new ArrayList<Reply>();
	private ReplyAdapter adapter;
	
	public HDViewUmengFeedbackReplyList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setupAdapter() {
		adapter = new ReplyAdapter();
		setAdapter(adapter);
	}
	
	public void refresh() {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
			setSelection(adapter.getCount()-1);
		}
	}

	/**
	 * The list is cleared before adding, so passing the same list twice does not duplicate rows.
	 */
	public void setData(List<Reply> feedbackReplies) {
		replies.clear();
		replies.addAll(feedbackReplies);
		
		//refresh list
		if(adapter != null) {
			adapter.notifyDataSetChanged();
			// Jumps to the last position so the newest reply is in view after the redraw.
			setSelection(adapter.getCount()-1);
		}
	}
	
	class ReplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replies == null ? 0 : replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its text view looked up only once; the holder is kept in
			// the view's tag for recycled rows.
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(2131493106, null);
				
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView)convertView.findViewById(2131298017);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			Reply reply = replies.get(position);
			
			// New params are built on every bind because a recycled row may still hold the
			// opposite alignment rule from the reply it showed before.
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if(reply instanceof DevReply) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				viewHolder.textView.setTextColor(getResources().getColor(2131099903));
			} else {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				viewHolder.textView.setTextColor(getResources().getColor(2131099839));
			}
			
			viewHolder.textView.setLayoutParams(layoutParams);
			
			// strip a leading 【...】 tag from the reply text
			String text = reply.getContent().replaceFirst("\\A\u3010.*?\u3011", "");
			viewHolder.textView.setText(text);
			return convertView;
		}
		
	    class ViewHolder {
	    	public TextView textView;
	    }
	}
}
