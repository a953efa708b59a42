/*
 * Comment list for one manga, started through start() with the manga id, the title, whether
 * comments are closed and a tip to show in that case. onCreate wires the toolbar, the title and
 * the ViewMangaCommentList. An open list is loaded with reset(); a closed one shows the tip
 * instead. The edit icon and the send view both open the post dialog, and a result code of 8 for
 * REQ_CODE_SEND_COMMENT reloads the list.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.R;

import ui.ActivityLauncher;

public class ActivityMangaComment extends BukaTranslucentActivity implements View.OnClickListener{
	/**
	 * Request code passed to the post dialog; onActivityResult matches it to know that a post
	 * finished.
	 */
	private static final int REQ_CODE_SEND_COMMENT = 101;
	private ViewMangaCommentList commentList;
	private String title;
	LinearLayout commentContainer;
	ImageView commentButton;

	public static void start(Context context, int mid, String title,
			boolean isCommentClosed, String commentTips) {
		Intent intent = ActivityLauncher.newIntent(context,
				ActivityMangaComment.class, "mid", mid);
		intent.putExtra("title", title);
		intent.putExtra("comment_closed", isCommentClosed);
		intent.putExtra("comment_tips", commentTips);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 8 for this request reloads the list from the start; any other result
		// leaves it as it is.
		if (requestCode == REQ_CODE_SEND_COMMENT
				&& resultCode == 8) {
			commentList.reset();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The send view, found by this raw id in onCreate, and the edit icon both open the same
		// dialog with the manga title.
		case 2131296717:
		case R.id.commentEdit:
			commentList.showPostDialog(
					ActivityMangaComment.this,
					REQ_CODE_SEND_COMMENT, title);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492938);

		Bundle bundle = getIntent().getExtras();
		// Without extras there is no manga id, so the screen closes.
		if(bundle == null){
			finish();
			return;
		}
		int mid = bundle.getInt("mid", 0);
		title = bundle.getString("title", "");

		boolean isCommentClosed = bundle.getBoolean("comment_closed");
		String tips = bundle.getString("comment_tips", "");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new FinishOnClickListener(this));

		TextView titleView = (TextView) findViewById(R.id.title);
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		// 发表评论
		commentButton = (ImageView) findViewById(R.id.commentEdit);
		commentButton.setOnClickListener(this);
		commentButton.setEnabled(false);

		//invisible tip text
		View tipText = findViewById(R.id.tipText);
		tipText.setAlpha(0);

		commentContainer = (LinearLayout) findViewById(R.id.commentContainer);
		View sendButton = findViewById(2131296717);
		sendButton.setOnClickListener(this);

		TextView commentsTip = (TextView) findViewById(R.id.commentForbiddenTip);
		commentList = (ViewMangaCommentList) findViewById(R.id.comment_list);
		// If the layout has no list, none of the setup or loading happens.
		if (commentList != null) {
			commentList.initListView(null);
			commentList.setMangaId(mid);
			commentList.setTitle(title);
			commentList.setIViewNetListItemListener(new CommentListListener(
					this));
			// Closed comments skip loading entirely. The forbidden tip becomes visible, and the
			// caller's tip text replaces its default only when non-empty.
			if (!isCommentClosed) {
				commentList.reset();
			} else {
				commentsTip.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(tips)) {
					commentsTip.setText(tips);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the list before the superclass teardown.
		if (commentList != null) {
			commentList.release();
		}
		super.onDestroy();
	}

}
