/*
 * Shows one comment as a row: the constructor inflates the layout, finds each child view and sets
 * this view as the listener of its reply parser, and bindData then fills those views from a
 * CommentItem. Taps on the avatar, on the row and on parsed reply spans open other screens or a
 * user's page. The viewer's own uid comes from setUpUid and is read during bindData, so it must be
 * set before binding for the self mark to be right.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.ui.ActivitySubComment;
import cn.elvetro.manga.ui.R;

import app.util.BukaUtils;
import app.support.ImageLoader;
import app.support2.ReplyTextParser;
import app.support2.SpanClickMovement;

import com.facebook.drawee.view.SimpleDraweeView;

public class CommentUniversalItemView extends RelativeLayout implements
    ReplyTextParser.ReplyClickListener {
  private Context context;
  private SimpleDraweeView avatarView;
  private TextView nameView;
  private TextView timeView;
  private TextView contentView;
  private TextView likeCountView;
  private View topView, selfMarkView, dividerView, badgeView;
  private TextView statusView;
  /**
   * Turns reply markup in comment text into spans; because this view is its listener, a tapped
   * reply comes back through onReplyClick.
   */
  private ReplyTextParser presenter;
  private CommentLikeLayout likeLayout;
  private CommentItem comment;
  private CommentThumbGridLayout picGridLayout;
  /**
   * Stays 0 until setUpUid is called; bindData compares it with the comment author, and the row
   * click passes it to the sub-comment screen.
   */
  private int currentUid;
  private SimpleDraweeView imageView;

  public CommentUniversalItemView(final Context context, AttributeSet attrs) {
    super(context, null);

    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.adapter_comment_detail_item, this, true);
    avatarView = findViewById(R.id.ic_avatar);
    nameView = findViewById(R.id.name);
    timeView = findViewById(R.id.time);
    contentView = findViewById(R.id.content);
    // Installed once here on the content view; bindData only replaces the text afterwards.
    SpanClickMovement.install(contentView);
    likeCountView = findViewById(R.id.item_reply_count);
    topView = findViewById(R.id.top);
    selfMarkView = findViewById(R.id.tv_self_mark);
    dividerView = findViewById(R.id.divider);
    badgeView = findViewById(R.id.iv_version_badge);
    statusView = findViewById(R.id.tv_status);
    likeLayout = findViewById(R.id.like_layout);
    picGridLayout = findViewById(R.id.pic_thumb_grid_layout);
    imageView = findViewById(R.id.imageView);

    presenter = new ReplyTextParser();
    presenter.setListener(this);
  }

  public void bindData(CommentItem comment, boolean canClick) {
    // Kept in a field because the click listeners read this.comment when tapped, so a rebound row
    // opens the newest comment's user and thread.
    this.comment = comment;
    avatarView.setImageURI(Uri.parse(comment.headUrl));
    avatarView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = ActivityUserCenter.createIntent(getContext(),
            CommentUniversalItemView.this.comment.userId);
        getContext().startActivity(intent);
      }
    });
    nameView.setText(comment.name);
    timeView.setText(comment.timeText);
    // Only comments with a positive appVersion go through the parser; any other value shows the
    // raw text unchanged.
    if(comment.appVersion > 0) {
      contentView.setText(presenter.parse(comment.text));
    } else {
      contentView.setText(comment.text);
    }
    // This view shows the reply count, not likes; likes are handled by likeLayout below.
    likeCountView.setText(String.valueOf(comment.replyCount));
    if (canClick) {
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          ActivitySubComment.launch(context, CommentUniversalItemView.this.comment.disId,
              CommentUniversalItemView.this.comment.mangaId,
              CommentUniversalItemView.this.comment.userId,
              currentUid, CommentUniversalItemView.this.comment.mangaName);
        }
      });
    }
    // Uses whatever uid setUpUid last stored, so calling setUpUid after bindData leaves this mark
    // stale until the next bind.
    if (currentUid == comment.userId) {
      selfMarkView.setVisibility(VISIBLE);
    } else {
      // INVISIBLE, unlike the GONE used for the pinned mark, keeps the mark's space so the row
      // layout does not shift.
      selfMarkView.setVisibility(INVISIBLE);
    }
    // 置顶
    if (comment.top) {
      topView.setVisibility(VISIBLE);
    } else {
      topView.setVisibility(GONE);
    }
    badgeView.setVisibility(TextUtils.isEmpty(comment.version) ? GONE : VISIBLE);
    //显示会员名
    if (!TextUtils.isEmpty(comment.actorName) && comment.vipStatus == 1) {
      // Shown only when actorName is non-empty and vipStatus is exactly 1; any other status hides
      // it.
      statusView.setVisibility(VISIBLE);
      statusView.setText(comment.actorName);
    } else {
      statusView.setVisibility(GONE);
    }
    likeLayout.setComment(comment);
    // A null or zero-length array hides the grid, so setPics only ever receives at least one
    // thumbnail.
    if(comment.thumbnails == null || comment.thumbnails.length == 0) {
      picGridLayout.setVisibility(GONE);
    } else {
      picGridLayout.setVisibility(VISIBLE);
      picGridLayout.setPics(comment.thumbnails);
    }
    if (TextUtils.isEmpty(comment.vipPendant)) {
      // INVISIBLE keeps the pendant's slot in the layout when the comment has no pendant URL.
      imageView.setVisibility(INVISIBLE);
    } else {
      imageView.setVisibility(VISIBLE);
      ImageLoader.playAnimatedImage(imageView, comment.vipPendant);
    }
  }

  /**
   * Hidden rows use INVISIBLE rather than GONE, so the row keeps the same height either way.
   */
  public void setDividerVisible(boolean visible) {
    if (visible) {
      dividerView.setVisibility(VISIBLE);
    } else {
      dividerView.setVisibility(INVISIBLE);
    }
  }

  @Override
  public void onReplyClick(View widget, int uid, String name) {
    // Forwards the uid and name of the tapped reply span to the shared helper with this view's
    // context.
    BukaUtils.openWithReferFirst(getContext(), uid, name);
  }

  public void setUpUid(int uid) {
    currentUid = uid;
  }
}
