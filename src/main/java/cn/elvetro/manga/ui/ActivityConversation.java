/*
 * Runs one feedback thread. onCreate reads the feedback type to get a message prefix, then either
 * loads a stored conversation by id or starts a new one, and shows its replies through a list
 * adapter. Sending trims the input, prepends the prefix, adds it as a user reply and refreshes the
 * list. Developer replies arrive through the helper's listener and refresh the same list. A new
 * conversation that got at least one message returns RESULT_OK on close, so the caller can reload.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;

import java.util.List;

import cn.elvetro.manga.R;
import app.support2.FeedbackHelper;
import cn.elvetro.manga.b.FeedbackUtils;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivityConversation extends BukaTranslucentActivity implements 
        View.OnClickListener, FeedbackHelper.ReplyListener {
    private String prefix;
    EditText inputEdit;
    /**
     * Holds the conversation's reply list. reloadReplies re-reads it before each adapter
     * notification.
     */
    List replies;
    private ListView listView;
    private ConversationAdapter adapter;
    private FeedbackHelper conversationManager;
    private Conversation conversation;
    private String conversationId;
    /**
     * Back returns RESULT_OK only when both flags are true. A conversation reopened by id never
     * reports a result.
     */
    private boolean isNewConversation = false;
    private boolean hasSentMessage = false;

    private int feedbackType;

    /**
     * Only null and the empty string count as blank. sendMessage trims first, so input made only
     * of whitespace is rejected as well.
     */
    private boolean isBlank(String str) {
        return null == str || "".equals(str);
    }

    private void reloadReplies() {
        replies = conversation.getReplyList();
    }

    private void refreshList() {
        reloadReplies();
        adapter.notifyDataSetChanged();
    }

    private void readArguments() {
        Intent intent = getIntent();
        this.feedbackType = intent.getIntExtra("flag_feedback_type", 104);
        // Every sent message starts with this prefix, which depends on the feedback type.
        this.prefix = FeedbackUtils.getMessagePrefix(this, feedbackType);
    }

    private void sendMessage() {
        String content = inputEdit.getEditableText().toString();
        content = content.trim();

        if (isBlank(content)) {
            return;
        }

        // Set before the reply is added, so even one message makes back report RESULT_OK.
        hasSentMessage = true;
        content = prefix + content;

        inputEdit.getEditableText().clear();
        conversation.addUserReply(content);
        // Only the first reply of a new conversation triggers a sync. Later replies in this screen
        // are not synced here.
        if (isNewConversation && conversation.getReplyList().size() == 1) {
            conversationManager.syncConversation(conversation);
        }

        refreshList();
        listView.setSelection(adapter.getCount() - 1); // scroll to last

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    @Override
    public void onDevReply(Conversation conversation, List<DevReply> newReplies) {
        // A callback with no new replies is ignored, so the list is not refreshed for nothing.
        if (conversation == null || newReplies == null || newReplies.size() <= 0) {
            return;
        }
        refreshList();
    }

    @Override
    public void onBackPressed() {
        if (isNewConversation && hasSentMessage) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.back:
            if (isNewConversation && hasSentMessage) {
                setResult(RESULT_OK);
            }
            finish();
            break;
        case R.id.send:
            sendMessage();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversation);

        // 处理参数
        readArguments();

        conversationManager = new FeedbackHelper(this);
        conversationManager.setListener(this);
        
        // 得到会话
        Intent intent = getIntent();
        conversationId = intent.getStringExtra("flag_conversation_id");
        // A missing id means a new, empty conversation, and the help text then stays visible.
        if (conversationId == null){
            conversation = new Conversation(this);
            isNewConversation = true;
        } else {
            conversation = conversationManager.getConversation(conversationId);
        }
        reloadReplies();

        listView = (ListView) findViewById(R.id.list);
        adapter = new ConversationAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setSelection(adapter.getCount() - 1); // scroll to last

        TextView helpButton = (TextView)findViewById(R.id.help);
        if (conversation.getReplyList().size() > 0) { // 进入时若有反馈，则不显示帮助
            helpButton.setVisibility(View.GONE);
        }

        findViewById(R.id.back).setOnClickListener(this);
        inputEdit = (EditText)findViewById(R.id.input);
        findViewById(R.id.send).setOnClickListener(this);
        
        // Paired with unregister in onDestroy.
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
