package cn.elvetro.manga.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

/**
 * Shows the feedback conversations: the question, the time of the last reply and the reply count.
 */
class ConversationListAdapter extends BaseAdapter {
    final ActivityConversationList activity;

    ConversationListAdapter(ActivityConversationList activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.items == null ? 0 : activity.items.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.hd_list_item_feedback_conversation, null);
        }
        Map item = (Map) getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_feedback_text)).setText((String) item.get("text"));
        ((TextView) convertView.findViewById(R.id.tv_feedback_time)).setText((String) item.get("time"));
        int num = (Integer) item.get("num");
        CharSequence countText;
        if (num > 0) {
            countText = String.format(activity.getString(R.string.feedback_replays), num);
        } else {
            countText = Html.fromHtml(activity.getString(R.string.feedback_replays_none));
        }
        ((TextView) convertView.findViewById(R.id.tv_feedback_unread)).setText(countText);
        return convertView;
    }
}
