package cn.elvetro.manga.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.fb.model.Reply;

/**
 * Shows the replies of the open feedback conversation, one text per row.
 */
class ConversationAdapter extends BaseAdapter {
    final Context context;
    final ActivityConversation activity;

    ConversationAdapter(Context context, ActivityConversation activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.replies == null ? 0 : activity.replies.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hd_item_feedback_reply, null);
        }
        // strip a leading 【...】 tag from the reply text
        String text = ((Reply) getItem(position)).getContent().replaceFirst("\\A\u3010.*?\u3011", "");
        ((TextView) convertView.findViewById(R.id.tv_reply_content)).setText(text);
        return convertView;
    }
}
