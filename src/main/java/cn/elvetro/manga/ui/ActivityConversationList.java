/*
 * Lists the stored feedback conversations of one feedback type and lets the user open one or start
 * a new one. loadConversations turns each conversation that has replies into a map: its first
 * message without the leading bracketed tag, the time since its last reply, and its reply count.
 * It then notifies the adapter. Creating a conversation starts the conversation screen with
 * request code 100, and a RESULT_OK return rebuilds the list.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.elvetro.manga.R;
import app.support2.FileUtil;
import cn.elvetro.manga.b.FeedbackUtils;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivityConversationList extends BukaTranslucentActivity implements View.OnClickListener {
	private ListView listView;
	private ConversationListAdapter adapter;
	
	int feedbackType;
	private String title;
	
	/**
	 * Entries in items are raw maps keyed "text", "time" and "num". Conversations with no replies
	 * are skipped, so once one is skipped, positions in items no longer match positions in
	 * conversations.
	 */
	List conversations;
	List items;
	
	private void loadConversations() {
		// Rebuilt from scratch on each load, so a reload never doubles entries.
		items = new ArrayList();
		
		conversations = FileUtil.getFeedbackConversations(this, feedbackType);
		for (Object object : conversations) {
            Conversation conversation = (Conversation)object;
            List replies = conversation.getReplyList();
            if (replies.size() > 0) {
            	// The regex strips only a leading 【...】 tag, with the shortest match, so
            	// "【Bug】crash on start" is listed as "crash on start". The time comes from the
            	// last reply, not the first.
            	Map item = new HashMap();
                // 用问题开头
                item.put("text", ((Reply)replies.get(0)).getContent().replaceFirst("\\A【.*?】", ""));
                // 用最后一条回复更新时间
                String timeString = BukaUtils.formatTimeAgo(this, ((Reply)replies.get(replies.size() - 1)).getDatetime());
                item.put("time", timeString);
                // 更新对话的回复数
                item.put("num", FeedbackUtils.getReplyCount(conversation));
                // 添加到列表
                items.add(item);
            }
        }
		
		// The adapter is created in initList, which onCreate runs before the first load.
		adapter.notifyDataSetChanged();
	}
	
	private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv = (TextView)findViewById(R.id.name);
        tv.setText(title);
        findViewById(R.id.create).setOnClickListener(this);
	}
	
	private void initList() {
        adapter = new ConversationListAdapter(this);
        
        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ConversationItemClickListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the create flow uses request code 100. Other results, and a cancelled create, leave
		// the list as it is.
		if (requestCode != 100 || resultCode != RESULT_OK) {
			return;
		}
		
        loadConversations();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.create:
            Intent intent = new Intent(this, ActivityConversation.class);
            intent.putExtra("flag_feedback_type", feedbackType);
            startActivityForResult(intent, 100);
            break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_conversation_list);
		
        Intent intent = getIntent();
        feedbackType = intent.getIntExtra("flag_feedback_type", 104);
        title = FeedbackUtils.getTitle(this, feedbackType);
		
		initViews();
		initList();
		
		loadConversations();

		StatsTracker.getInstance().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		StatsTracker.getInstance().unregister();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		StatsTracker.onPagePause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		StatsTracker.onPageResume(this);
	}
	
}
