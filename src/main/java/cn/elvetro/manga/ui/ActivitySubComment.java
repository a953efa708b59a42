/*
 * Shows the reply thread under one comment, identified by the "pid" extra, and lets the user post
 * replies to it. onCreate wires a ViewSubCommentList with the parent id, original-poster id and a
 * reset flag, then loads the first page. The send button stays disabled until that load succeeds.
 * Posting first goes through showCommentDialog, which either shows a blocking notice or opens
 * ActivityPostComment for a result. A result code of 8 reloads the list.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.R;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import ui.ActivityLauncher;

import com.loopeer.shadow.ShadowView;

public class ActivitySubComment extends BukaTranslucentActivity implements
        ViewSubCommentList.CommentCallback {

    /**
     * Request code used to match the post screen's result in onActivityResult.
     */
    private static final int REQ_CODE_COMMENT = 101;

    private Toolbar toolbar;
    private ViewSubCommentList commentList = null;
    private int mangaId;
    private ShadowView shadowView;
    private ImageView sendButton;
    /**
     * Taken from the "back_manga" extra, which only launchFromManga sets. Together with mangaId it
     * decides whether the shadow view is shown.
     */
    private boolean backToManga;
    private String commentLimitTips;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_comment);

        int mCommentId = getIntent().getIntExtra("pid", 0);
        mangaId = getIntent().getIntExtra("mid", 0);
        final int up_uid = getIntent().getIntExtra("uid", 0);
        backToManga = getIntent().getBooleanExtra("back_manga", false);
        commentLimitTips = getIntent().getStringExtra("comment_limit_tips");
        title = getIntent().getStringExtra("title");

        if (mCommentId == 0) {
            finish();
        }

        if (getIntent().getExtras() == null) {
            finish();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView aTitle = (TextView) findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            aTitle.setText(title);
        }
        sendButton = (ImageView) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog(0, 0);
            }
        });

        sendButton.setEnabled(false);

        shadowView = findViewById(R.id.shadowView);
        //阴影
        View shadowConner = findViewById(R.id.shadowConner);
        shadowConner.setAlpha(0);

        //聊一聊
        Button talkButton = findViewById(R.id.talk_go);
        talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMangaDetail.start(ActivitySubComment.this, mangaId, 64, "");
            }
        });
        commentList = (ViewSubCommentList) findViewById(R.id.commentList);
        if (commentList != null) {
            commentList.initListView(null);
            commentList.setParentCid(mCommentId);
            commentList.setmCommentCallback(this);
            // "upid" is set by both launch helpers, so this only skips when the activity is
            // started some other way.
            if (getIntent().getExtras().containsKey("upid")) {//楼主
                commentList.setUpUid(getIntent().getExtras().getInt("upid"));
            }
            // Reset mode is enabled only when the logged-in user's uid equals the "uid" extra.
            if (UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUid() == up_uid) {
                commentList.setReset(true);
            }
            commentList.setIViewNetListItemListener(new ViewNetListBase.ListStateListener() {
                @Override
                public void onLoadStart() {

                }

                @Override
                public void onEmpty() {
                }

                @Override
                public void onLoadSuccess() {
                    if (sendButton != null) {
                        sendButton.setEnabled(true);
                    }

                    if (shadowView != null) {
                        // Shown only for a non-zero mangaId below 1000000 when back_manga is true.
                        // For example, mangaId 12345 with back_manga true is visible, while 0 or
                        // 1000000 is hidden.
                        shadowView.setVisibility(mangaId < 1000000 && mangaId != 0 && backToManga ? View.VISIBLE : View.GONE);
                    }
                }
            });
            commentList.setDisplayShadowListener(new ViewNetListBase.DisplayShadowListener() {
                @Override
                public void onShadowChanged(boolean shown, int scrollHeight) {
                }
            });
            commentList.loadNextPage();
        }
    }

    private void showCommentDialog(int commentPosition, int subCommentPosition) {
        // An anonymous user is limited when the list reports exactly one comment total.
        boolean hasLimit = commentList.commentTotal == 1 && !UserManager.getInstance().isLoginValid();//发言限制
        AlertDialog.Builder builder = null;
        // A builder exists exactly when one of the three notice cases applies, so the branches
        // below never find it null.
        if (commentList.isEnd || hasLimit || !TextUtils.isEmpty(commentLimitTips)) {
            builder = new AlertDialog.Builder(ActivitySubComment.this);
            builder.setCancelable(false);
        }

        // Checked in priority order: an ended thread first, showing cursor text or a default
        // message, then any limit tips from the intent, then the login prompt for limited
        // anonymous users.
        if (commentList.isEnd) {
            String cursor = commentList.cursor;
            builder.setMessage(TextUtils.isEmpty(cursor) ? getString(R.string.not_limit) : cursor);
            builder.setPositiveButton(R.string.okok, null);
        } else if (!TextUtils.isEmpty(commentLimitTips)) {
            builder.setMessage(commentLimitTips);
            builder.setPositiveButton(R.string.okok, null);
        } else if (hasLimit) {
            builder.setMessage(R.string.dialog_subject_post);
            builder.setPositiveButton(R.string.involve, new LoginRedirectListener(ActivitySubComment.this));
            builder.setNegativeButton(R.string.cancel, null);
        }

        if (builder != null) {
            builder.show();
        } else {
            // With no notice to show, the reply screen opens with the current comment's disId and
            // its author's name in the title. mangaId is passed as the parent id, and the position
            // arguments and paging state are forwarded unchanged.
            CommentItem curComment = commentList.getCommentContent();
            if (curComment != null) {
                int subCommentId = curComment.disId;
                int PCommenId = mangaId;
                String title = getString(R.string.answer, curComment.name);

                ActivityPostComment.startFull(this, REQ_CODE_COMMENT, PCommenId, title, subCommentId, commentPosition, subCommentPosition, commentList.hasMoreComments, commentList.sessionId);
            }
        }
    }

    static void showDefaultPostDialog(ActivitySubComment activitySubComment) {
        activitySubComment.showCommentDialog(0, 0);
    }

    static void openMangaDetail(ActivitySubComment activitySubComment) {
        ActivityMangaDetail.start(activitySubComment, activitySubComment.mangaId, 64, "");
    }

    /**
     * launch and launchFromManga build the same extras, except that launchFromManga also sets
     * "back_manga".
     */
    public static void launch(Context context, int subCommentId, int mangaId, int uid, int upid, String title) {
        Intent intent = ActivityLauncher.newIntent(context, ActivitySubComment.class, "pid", subCommentId);
        intent.putExtra("mid", mangaId);
        intent.putExtra("uid", uid);
        intent.putExtra("upid", upid);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void launchFromManga(Context context, int subCommentId, int mangaId, int uid, int upid, String title, boolean backToManga) {
        Intent intent = ActivityLauncher.newIntent(context, ActivitySubComment.class, "pid", subCommentId);
        intent.putExtra("mid", mangaId);
        intent.putExtra("uid", uid);
        intent.putExtra("upid", upid);
        intent.putExtra("title", title);
        intent.putExtra("back_manga", backToManga);
        context.startActivity(intent);
    }

    /**
     * List callback: the two positions are passed straight through to showCommentDialog and then
     * on to the post screen.
     */
    public void onCommentClicked(int subCommentPosition, int switchSubCommentPosition) {
        showCommentDialog(subCommentPosition, switchSubCommentPosition);
    }

    @Override
    protected void onDestroy() {

        //清理
        if (commentList != null) {
            // The list is released and the references cleared before super.onDestroy, so late list
            // callbacks find null fields.
            commentList.release();
            commentList = null;
        }
        toolbar = null;

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_COMMENT:
                // Only result code 8 from the post screen reloads the thread. Other results leave
                // the list as it is.
                if (resultCode == 8 && commentList != null) {
                    commentList.reset();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
