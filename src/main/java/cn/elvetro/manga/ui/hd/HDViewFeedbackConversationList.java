/*
 * A ListView that shows feedback conversation rows from maps with the keys text, time and num.
 * setupAdapter must be called before setData, which copies the given maps into the view's own list
 * and notifies the adapter. After release, the adapter reports zero rows and getView returns null.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HDViewFeedbackConversationList extends ListView {
	private List<Map<String, Object>> data;
	private ConversationAdapter adapter;

	public HDViewFeedbackConversationList(Context context, AttributeSet attrs) {
		super(context, attrs);
		data = new ArrayList<>();
	}

	public void setupAdapter() {
		adapter = new ConversationAdapter();
		setAdapter(adapter);
	}

	public void release() {
		if (data != null) {
			data.clear();
			data = null;
		}
		adapter = null;
	}

	public void setData(List<Map<String, Object>> data) {
		// The maps are copied, so the caller can clear its own list, as HDViewFeedbackCategory
		// does in refresh and release, without changing the rows shown.
		this.data.clear();
		this.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	class ConversationHolder {
		public TextView titleView;
		public TextView timeView;
		public TextView countView;
	}

	class ConversationAdapter extends BaseAdapter {
		public int getCount() {
			if (data != null) {
				return data.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			if (data != null && position >= 0 && position < data.size()) {
				return data.get(position);
			} else {
				return null;
			}
		}

		public long getItemId(int position) {
			return ((data != null && position >= 0 && position < data.size()) ? position : 0);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (data != null && position >= 0 && position < data.size()) {
				View view;
				ConversationHolder holder;

				if (convertView == null) {
					// Inflated without a parent, so layout parameters on the root of the row
					// layout are not applied.
					view = LayoutInflater.from(getContext()).inflate(R.layout.hd_list_item_feedback_conversation, null);
					holder = new ConversationHolder();
					holder.titleView = (TextView)view.findViewById(R.id.tv_feedback_text);
					holder.timeView = (TextView)view.findViewById(R.id.tv_feedback_time);
					holder.countView = (TextView)view.findViewById(R.id.tv_feedback_unread);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ConversationHolder)view.getTag();
				}

				Map<String, Object> map = data.get(position);
				String text = (String)map.get("text");
				holder.titleView.setText(text);
				String time = (String)map.get("time");
				holder.timeView.setText(time);
				// A positive num is formatted into the feedback_replays string, so 3 fills its
				// placeholder with 3. Zero shows the feedback_replays_none string rendered as
				// HTML.
				int num = (Integer)map.get("num");
				CharSequence countText;
				if (num > 0) {
					countText = String.format(getContext().getString(R.string.feedback_replays), num);
				} else {
					countText = Html.fromHtml(getContext().getString(R.string.feedback_replays_none));
				}
				holder.countView.setText(countText);
				return view;
			} else {
				return null;
			}
		}

	}
}
