/*
 * Screen for one feedback conversation. A new conversation is created when there is no
 * "flag_conversation_id" extra; otherwise the conversation is loaded through FeedbackHelper.
 * Sending adds the text, prefixed with the type title, as a user reply; a new conversation is
 * synced on its first reply, and the list is reloaded. Developer replies arriving through
 * onDevReply also reload the list. Leaving through the back button or system back sets RESULT_OK
 * only when a new conversation got a reply, which the feedback list uses to refresh.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.support2.FeedbackHelper;
import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.StatsReporter;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class HDActivityFeedbackConversation extends BukaHDBaseActivity
        implements View.OnClickListener, FeedbackHelper.ReplyListener {
    private boolean isNewConversation = false;
    private Conversation conversation;

    private EditText inputEdit;

    private HDViewUmengFeedbackReplyList replyList;
    private List<Reply> replies;
    private FeedbackHelper feedbackHelper;
    private String feedbackTypeTitle;

    /**
     * Together with isNewConversation, this decides whether RESULT_OK is returned on exit.
     */
    private boolean hasReplied = false;
    
    /**
     * Drops the held list and reads the reply list from the conversation again, so the view shows
     * replies added since the last load.
     */
    private void reloadReplies() {
        if (replies != null) {
            replies.clear();
            replies = null;
        }
        replies = conversation.getReplyList();
        replyList.setData(replies);
        replyList.refresh();
    }
    
    /**
     * Uses the same width rule as HDActivityDialog but sets only the width, so the window keeps
     * its current height.
     */
    private void updateWindowSize() {
        boolean landscape = false;
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        int minWindowSize=ScreenUtil.dpToPx(450, this);
        int windowWidth;
        if (landscape) {
            Resources res=Resources.getSystem();
            int barHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
            windowWidth=ScreenUtil.getDisplayHeight(this)-barHeight;
        } else {
            windowWidth=ScreenUtil.getDisplayWidth(this);
        }
        windowWidth=windowWidth>=minWindowSize?windowWidth:minWindowSize;
        int size=(int) ((float)windowWidth*0.8f);
        int maxSize=(int) ((float)size*1.4f);

        WindowManager.LayoutParams params=this.getWindow().getAttributes();
        params.width=landscape?maxSize:size;
        this.getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_umeng_feedback_conversation);

        // A missing extra defaults to 104. 101, 102 and 103 map to titles 0, 1 and 2, and any
        // other code maps to title 3, so the title array needs four entries.
        int type = getIntent().getIntExtra("flag_feedback_type",
                104);
        String[] titles = getResources().getStringArray(R.array.umeng_feedback_type_title);
        switch(type) {
        case 103:
            feedbackTypeTitle=titles[2];
            break;
        case 101:
            feedbackTypeTitle=titles[0];
            break;
        case 102:
            feedbackTypeTitle=titles[1];
            break;
        default:
            feedbackTypeTitle=titles[3];
            break;
        }

        feedbackHelper=new FeedbackHelper(this);
        feedbackHelper.setListener(this);

        String id=getIntent().getStringExtra("flag_conversation_id");
        // No id means a fresh conversation; isNewConversation then controls the first-reply sync
        // and the result on exit.
        if (id == null) {            
            conversation = new Conversation(this);
            isNewConversation = true;
        } else{
            conversation = feedbackHelper.getConversation(id);
        }

        if (replies != null) {
            replies.clear();
            replies = null;
        }
        replies = conversation.getReplyList();
        replyList = (HDViewUmengFeedbackReplyList) findViewById(R.id.conversation_list);
        // The adapter is set up before data is handed to the list.
        replyList.setupAdapter();
        replyList.setData(replies);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);
        inputEdit=(EditText) findViewById(R.id.editInput);
        
        this.orientation=getResources().getConfiguration().orientation;
        updateWindowSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        int statMode = StatsReporter.DEFAULT;
    }

    @Override
    protected void onResume() {
        super.onResume();

        int statMode = StatsReporter.DEFAULT;

        // Focus is requested on every resume, and the soft keyboard is asked to appear for the
        // input field.
        if(inputEdit!=null) {            
            inputEdit.requestFocus();
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
              
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
            imm.showSoftInputFromInputMethod(inputEdit.getWindowToken(), 0);
        }
    }

    private int orientation;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(orientation!=newConfig.orientation){
            this.updateWindowSize();
            orientation=newConfig.orientation;
        }
    }
    
    @Override
    public void onBackPressed() {

        // Same result rule as the back button, so both exits report a new conversation that got a
        // reply.
        if (isNewConversation && hasReplied) {
            this.setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnSend: {
            String text = inputEdit.getEditableText().toString().trim();
            // Text is trimmed first, so input that is only whitespace sends nothing.
            boolean empty = (text == null || "".equals(text));
            if (empty == false) {
                hasReplied=true;
                // The title is joined directly to the text with no separator: title "X" and text
                // "Y" give "XY".
                text = feedbackTypeTitle+""+text;
                inputEdit.getEditableText().clear();
                
                conversation.addUserReply(text);

                // A size of 1 means this reply is the first in the new conversation, so sync runs
                // only on that first send.
                if(isNewConversation && conversation.getReplyList().size()==1) {
                    feedbackHelper.syncConversation(conversation);
                }
                reloadReplies();

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(),
                                    0);
                }
            }
            break;
        }
        case R.id.btnBack: {
            if (isNewConversation && hasReplied) {
                this.setResult(Activity.RESULT_OK);
            }
            this.finish();
            break;
        }
        }

    }

    @Override
    public void onDevReply(Conversation conversation, List<DevReply> devReplies) {
        // An empty batch of developer replies leaves the list untouched.
        if (devReplies.size()>0) {
            reloadReplies();            
        }
    }

}
