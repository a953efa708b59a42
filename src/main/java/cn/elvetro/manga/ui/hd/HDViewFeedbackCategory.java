/*
 * A view-pager page that lists the stored feedback conversations of one feedback type, each row
 * showing its first message, the time of its last reply and a count of developer replies. init
 * must be called once before use: it inflates the layout, sets row clicks to open
 * HDActivityFeedbackConversation with the type and conversation id, and loads the data. refresh
 * runs again each time the page is shown, rebuilding row maps with the keys text, time and num
 * from FileUtil.getFeedbackConversations. release clears and nulls both lists, so refresh must not
 * run after it.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import app.support2.FileUtil;
import app.util.BukaUtils;

import cn.elvetro.common.widget.ViewBukaViewPager;
import cn.elvetro.manga.ui.R;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDViewFeedbackCategory extends RelativeLayout implements ViewBukaViewPager.Page {
	private HDViewFeedbackConversationList conversationList;
	private int feedbackType;
	private List<Conversation> conversations;

	private List<Map<String, Object>> items = new ArrayList<>();

	public HDViewFeedbackCategory(Context context) {
		super(context);
	}

	@Override
	public void onPageShow() {
		refresh();
	}

	@Override
	public void onPageSelected(boolean bSelected) {
	}

	@Override
	public View getView() {
		return this;
	}

	public void init(int feedbackType) {
		this.feedbackType = feedbackType;
		LayoutInflater.from(getContext()).inflate(R.layout.hd_feedback_list, this);
		conversationList = (HDViewFeedbackConversationList)findViewById(R.id.list_conversations);
		conversationList.setupAdapter();
		conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions line up with conversations: getFeedbackConversations keeps only those with
				// replies, and each of them makes a row.
				Conversation c = conversations.get(position);
				Intent intent = new Intent(getContext(), HDActivityFeedbackConversation.class);
				intent.putExtra("flag_feedback_type", HDViewFeedbackCategory.this.feedbackType);
				intent.putExtra("flag_conversation_id", c.getId());
				getContext().startActivity(intent);
			}
		});
		refresh();
	}

	public void release() {
		if (conversationList != null) {
			conversationList.release();
		}
		if (conversations != null) {
			conversations.clear();
			conversations = null;
		}

		if (items != null) {
			items.clear();
			items = null;
		}
	}

	public void refresh() {
		items.clear();
		if (conversations != null) {
			conversations.clear();
			conversations = null;
		}
		conversations = FileUtil.getFeedbackConversations(getContext(), feedbackType);
		for (Conversation c : conversations) {
			List<Reply> replyList = c.getReplyList();
			if (replyList.size() > 0) {
				Map<String, Object> map = new HashMap<>();
				String text = replyList.get(0).getContent();
				// Strips one leading bracketed tag, up to the first closing bracket, from the
				// first message; for example, 【Bug】crash becomes crash.
				text = text.replaceFirst("\\A【.*?】", "");
				map.put("text", text);
				// The time shown belongs to the last reply, formatted relative to now.
				Date datetime = replyList.get(replyList.size() - 1).getDatetime();
				String time = BukaUtils.formatTimeAgo(getContext(), datetime);
				map.put("time", time);

				int num = 0;
				for (Reply reply : c.getReplyList()) {
					if (reply instanceof DevReply) {
						++num;
					}
				}
				map.put("num", num);

				items.add(map);
			}
		}

		conversationList.setData(items);
	}
}
