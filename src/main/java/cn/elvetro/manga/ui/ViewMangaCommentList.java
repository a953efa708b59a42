/*
 * Shows a paged list of manga discussion comments mixed with ad rows, and routes taps to
 * sub-comment, user profile, ad target and posting screens. Each page from requestPage goes
 * through parseResponse, which appends comments not already held, inserts ad entries that have
 * images among them, stores the posting state that showPostDialog reads later, and refreshes
 * CommentAdapter. CommentAdapter binds both comments and ad entries from the shared comments list
 * into one recycled row layout. It stores each row's position on the row's root view so the click
 * and long-click listeners can find the item again. Deletion results come back through
 * CommentDeleteCallback, which removes the matching comment.
 */
package cn.elvetro.manga.ui;

import cn.elvetro.manga.md.model.ad.AdInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.logic.ChapterListResult3;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.widget.CommentLikeLayout;
import cn.elvetro.manga.md.widget.CommentThumbGridLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.android.hms.base.R;

import app.support.ImageLoader;
import app.support2.DeleteCommentTask;
import app.support2.ReplyTextParser;
import app.support2.SpanClickMovement;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewMangaCommentList extends ViewNetListBase implements ReplyTextParser.ReplyClickListener {

    /**
     * Sentinel user id: getView disables the avatar for comments with this id, so tapping it
     * cannot open a user center.
     */
    public static final int NO_USER_ID = 0;

    protected int mangaId = 0;
    protected String title = "";
    /**
     * Replaced by each response that has entries; a value of 1 makes showPostDialog require a
     * valid login before posting.
     */
    protected int sortMode = 0;
    /**
     * When true, showPostDialog shows errorMessage, or a default string if that is empty, instead
     * of opening the post screen.
     */
    protected boolean hasError = false;
    protected String errorMessage = null;
    protected String postHint;
    protected boolean canPost;
    /**
     * Shared by parseResponse, the adapter, both listeners and the delete callback; holds real
     * comments and ad entries, and ad entries are the ones with a non-null badge.
     */
    private ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
    /**
     * Created in initListView; parseResponse calls it, so initListView must run before any page is
     * parsed.
     */
    private ReplyTextParser commentFormatter;

    private CommentAdapter commentAdapter;
    private CommentClickListener clickListener = new CommentClickListener();
    private CommentLongClickListener longClickListener = new CommentLongClickListener();
    /**
     * Latest deletion task; release cancels it if it has not finished.
     */
    private DeleteCommentTask loadTask2;
    private CommentDeleteCallback deleteCallback = new CommentDeleteCallback();

    public ViewMangaCommentList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onReplyClick(View widget, int baseMid, String replyMid) {
        BukaUtils.openWithReferFirst(getContext(), baseMid, replyMid);
    }

    @Override
    public void initListView(BaseAdapter adapter) {
        commentFormatter = new ReplyTextParser();
        commentFormatter.setListener(this);

        commentAdapter = new CommentAdapter();
        super.initListView(commentAdapter);
        getListView().setPadding(0, 0, 0, 0);
        getListView().setDivider(null);
    }

    @Override
    public void reset() {
        if (comments != null) {
            comments.clear();
        }

        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }

        super.reset();
    }

    @Override
    protected void onRequestStart(Object requestParam) {

    }

    @Override
    protected Object requestPage(int pageIndex) {
        MangaApi api = new MangaApi();
        return api.getDiscussListByMid(mangaId, pageIndex, 50);
    }

    @Override
    protected StatusResult parseResponse(Object result) {
        if (result == null) {
            return null;
        }
        ChapterListResult3 res = (ChapterListResult3) result;
        StatusResult r = new StatusResult();
        r.code = res.retCode;
        r.success = res.locked;

        // Size before merging; ad indexes are computed from this snapshot, not from the list as it
        // grows.
        int commentPageCount = comments.size();

        boolean userExist = false;
        if (res.chapters != null && res.chapters.length > 0) {
            for (CommentItem page : res.chapters) {
                // Only entries with appVersion above zero get parsed display text; getView applies
                // the same test to choose displayText over text.
                if (page.appVersion > 0)
                    page.displayText = commentFormatter.parse(page.text);
                userExist = false;
                // Linear scan by disId drops any entry already held, so a later page that repeats
                // an entry does not duplicate it.
                for (CommentItem item : comments) {
                    if (page.disId == item.disId) {
                        userExist = true;
                        break;
                    }
                }
                if (!userExist) {
                    comments.add(page);
                }
            }

            // ads are placed relative to the first comment of this page
            if (res.pages != null) {
                for (int i = 0; i < res.pages.length; i++) {
                    // Ad slots without images are dropped, because getView reads resources[0]
                    // unconditionally for ad rows.
                    if (res.pages[i].resources != null && res.pages[i].resources.length > 0) {
                        CommentItem page = new CommentItem();
                        page.badge = res.pages[i];
                        // Example: with 50 comments before this page and 50 added, size is 100,
                        // and an ad with position 3 goes to index 53. An index equal to size is
                        // rejected, so an ad is never appended at the end. Each insert shifts
                        // later entries by one, so later ads' positions also count earlier
                        // inserted ads.
                        int index = commentPageCount + res.pages[i].position;
                        if (index >= 0 && index < comments.size())
                            comments.add(index, page);
                    }
                }
            }

            commentAdapter.notifyDataSetChanged();
            r.total = res.chapters.length;
            // Posting state is replaced only when the response has entries; an empty page keeps
            // the earlier values for showPostDialog.
            sortMode = res.count;
            hasError = res.free;
            errorMessage = res.message;
            canPost = res.hasMore;
            postHint = res.title;
        }

        return r;
    }

    @Override
    public void release() {
        super.release();

        if (loadTask2 != null && loadTask2.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask2.cancel(true);
        }
        loadTask2 = null;
        clickListener = null;
        longClickListener = null;
    }

    public void setMangaId(int mangaId) {
        this.mangaId = mangaId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showPostDialog(Activity host, int para, String name) {
        // Login is required only when sortMode is 1 and the stored login is not valid.
        boolean needUserLogin = sortMode == 1 && !UserManager.getInstance().isLoginValid();
        AlertDialog.Builder builder = null;
        // A dialog is built only when something blocks posting; hasError takes precedence over the
        // login case.
        if (hasError || needUserLogin) {
            builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
        }
        if (hasError) {
            String message = errorMessage;
            if (TextUtils.isEmpty(message)) {
                message = getResources().getString(2131689871);
            }
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(2131689722),
                    null);
        } else if (needUserLogin) {
            builder.setMessage(2131689873);
            builder.setPositiveButton(getResources().getString(2131690292),
                    new MangaCommentLoginListener(this));
            builder.setNegativeButton(getResources().getString(2131689720), null);
        }

        if (builder != null) {
            builder.show();
        } else {
            // With nothing blocking, the reply hint is formatted with name, and the post screen
            // receives para, mangaId, canPost and postHint.
            String replyHint = getResources().getString(2131689879, name);
            ActivityPostComment.startSimple(host, para, mangaId, replyHint, canPost, postHint);
        }
    }

    /**
     * Serves rows straight from comments; getItem returns null, so the listeners find items by the
     * position tag on the row root instead.
     */
    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder h = null;
            // A recycled view without a holder tag is inflated again instead of reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getContext()).inflate(2131493157,
                        parent, false);
                h = new CommentViewHolder();
                h.root = (RelativeLayout) convertView.findViewById(2131296978);
                h.root.setOnClickListener(clickListener);
                h.root.setOnLongClickListener(longClickListener);
                h.nameView = (TextView) convertView.findViewById(R.id.name);
                h.timeView = (TextView) convertView.findViewById(butterknife.R.id.time);
                h.likeCountView = (TextView) convertView.findViewById(2131296553);
                h.contentView = (TextView) convertView.findViewById(2131296580);
                SpanClickMovement.install(h.contentView);
                h.avatarView = (SimpleDraweeView) convertView.findViewById(2131297348);
                h.avatarView.setOnClickListener(clickListener);
                h.divider = convertView.findViewById(2131298132);

                h.topView = convertView.findViewById(androidx.browser.R.id.top);
                h.tagView = (TextView) convertView.findViewById(2131298168);

                h.likeLayout = (CommentLikeLayout) convertView.findViewById(2131297028);
                h.thumbGrid = (CommentThumbGridLayout) convertView.findViewById(2131297323);
                h.pictureView = (SimpleDraweeView) convertView.findViewById(2131297312);

                h.footer = (LinearLayout) convertView.findViewById(2131296556);

                h.quotePicture = (SimpleDraweeView) convertView.findViewById(2131296316);
                h.quoteText = (TextView) convertView.findViewById(2131296322);

                convertView.setTag(h);
            } else {
                h = (CommentViewHolder) convertView.getTag();
            }

            CommentItem comment = comments.get(position);
            // Position is stored under a keyed tag; both listeners read it back to find the item
            // when the row is tapped.
            h.root.setTag(2131296961, position);

            AdInfo badge = comment.badge;
            // Rows are recycled between comments and ads, so each branch sets the visibility of
            // every part it shows or hides instead of relying on the layout defaults.
            if (badge == null) {
                h.nameView.setText(comment.name);
                h.topView.setVisibility(comment.top ? View.VISIBLE : View.GONE);
                // The divider shows only when version is non-empty.
                if (TextUtils.isEmpty(comment.version)) {
                    h.divider.setVisibility(View.GONE);
                } else {
                    h.divider.setVisibility(View.VISIBLE);
                }
                h.timeView.setVisibility(View.VISIBLE);
                h.timeView.setText(comment.timeText);
                if (comment.appVersion > 0) {
                    h.contentView.setText(comment.displayText);
                } else {
                    h.contentView.setText(comment.text);
                }
                // The count view displays replyCount.
                h.likeCountView.setText(String.valueOf(comment.replyCount));
                h.likeCountView.setVisibility(View.VISIBLE);

                // CommentClickListener parses this tag to open the user center; NO_USER_ID
                // disables the tap.
                h.avatarView.setTag(comment.userId);
                h.avatarView.setEnabled(comment.userId != NO_USER_ID);
                if (TextUtils.isEmpty(comment.headUrl)) {
                    h.avatarView.setImageURI((String) null);
                } else {
                    ImageLoader.playAnimatedImage(h.avatarView, comment.headUrl);
                }

                // The tag label appears only when actorName is non-empty and vipStatus is 1.
                if (!TextUtils.isEmpty(comment.actorName) && comment.vipStatus == 1) {
                    h.tagView.setVisibility(View.VISIBLE);
                    h.tagView.setText(comment.actorName);
                } else {
                    h.tagView.setVisibility(View.GONE);
                }

                h.likeLayout.setComment(comment);
                h.likeLayout.setVisibility(View.VISIBLE);

                if (comment.thumbnails == null || comment.thumbnails.length == 0) {
                    h.thumbGrid.setVisibility(View.GONE);
                } else {
                    h.thumbGrid.setVisibility(View.VISIBLE);
                    h.thumbGrid.setPics(comment.thumbnails);
                }

                if (TextUtils.isEmpty(comment.vipPendant)) {
                    // INVISIBLE rather than GONE keeps the pendant's space in the layout.
                    h.pictureView.setVisibility(View.INVISIBLE);
                } else {
                    h.pictureView.setVisibility(View.VISIBLE);
                    ImageLoader.playAnimatedImage(h.pictureView, comment.vipPendant);
                }

                h.quoteText.setVisibility(View.GONE);
                h.quotePicture.setVisibility(View.GONE);
                h.footer.setVisibility(View.VISIBLE);
            } else {
                h.nameView.setText(badge.title);
                h.topView.setVisibility(View.GONE);
                h.divider.setVisibility(View.GONE);

                h.quoteText.setVisibility(View.VISIBLE);
                h.quoteText.setText(badge.tag);

                h.timeView.setVisibility(View.GONE);

                h.contentView.setText(badge.subtitle);
                h.likeCountView.setVisibility(View.GONE);

                // Ad rows carry user id 0 and a disabled avatar, so their avatar never reaches
                // gotoUserCenter.
                h.avatarView.setTag(0);
                h.avatarView.setEnabled(false);
                if (TextUtils.isEmpty(badge.avatar)) {
                    h.avatarView.setImageURI((String) null);
                } else {
                    ImageLoader.playAnimatedImage(h.avatarView, badge.avatar);
                }

                h.tagView.setVisibility(View.GONE);
                h.likeLayout.setVisibility(View.GONE);
                h.thumbGrid.setVisibility(View.GONE);
                h.pictureView.setVisibility(View.INVISIBLE);

                h.quoteText.setVisibility(View.VISIBLE);
                h.quotePicture.setVisibility(View.VISIBLE);
                // The aspect ratio is taken from the first image's width and height, and a height
                // of 0 would make it infinite. parseResponse guarantees that resources[0] exists.
                h.quotePicture.setAspectRatio(1.f * badge.resources[0].width / badge.resources[0].height);
                h.quotePicture.setImageURI(badge.resources[0].path);
                h.footer.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Caches a row's child views once per inflation; getView stores it as the row's tag.
     */
    private class CommentViewHolder {

        RelativeLayout root;

        TextView nameView;
        TextView timeView;
        TextView likeCountView;
        TextView contentView;

        SimpleDraweeView avatarView;
        View divider;

        View topView;
        TextView tagView;

        CommentLikeLayout likeLayout;
        CommentThumbGridLayout thumbGrid;
        SimpleDraweeView pictureView;

        LinearLayout footer;

        SimpleDraweeView quotePicture;
        TextView quoteText;
    }

    private class CommentLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Only the row root reacts, using the position stored on it; returning true consumes
            // the long press.
            if (v.getId() == 2131296978) {
                Object tag = v.getTag(2131296961);
                showCommentMenu(ViewMangaCommentList.this, Integer.valueOf(tag.toString()));
                return true;
            }
            return false;
        }
    }

    private class CommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 2131296978:
                    Object tag = v.getTag(2131296961);
                    int index = Integer.valueOf(tag.toString());
                    // The stored position is checked again against the current list, which may
                    // have shrunk since binding, for example after onDeleteSucceeded.
                    if (comments != null && comments.size() > index) {
                        AdInfo badge = comments.get(index).badge;
                        if (badge != null) {
                            // Ad rows report the click, then open their target through
                            // RecordManager using the ad's control type and parameter.
                            badge.reportClick();
                            RecordManager.openWithReferBundle(getContext(), badge.ctrlType, badge.ctrlParam, 66, "", "", 0);
                        } else {
                            openSubComment(ViewMangaCommentList.this, index);
                        }
                    }
                    break;
                case 2131297348:
                    // Avatar taps parse the user id that getView stored as the plain tag.
                    int uid = Integer.valueOf(v.getTag().toString());
                    gotoUserCenter(uid);
                    break;
            }
        }
    }

    /**
     * Does nothing for an out-of-range index; otherwise opens ActivitySubComment with the entry's
     * disId and userId, the manga id and the list title.
     */
    static void openSubComment(ViewMangaCommentList comment, int index) {
        if (comment.comments != null && comment.comments.size() > index) {
            Intent intent = new Intent(comment.getContext(), ActivitySubComment.class);
            intent.putExtra("pid", comment.comments.get(index).disId);
            intent.putExtra("mid", comment.mangaId);
            intent.putExtra("uid", comment.comments.get(index).userId);
            intent.putExtra("title", comment.title);
            comment.getContext().startActivity(intent);
        }
    }

    /**
     * Offers one option whose label depends on whether the logged-in user wrote the comment;
     * either way the choice goes to a CommentDeleteListener for that item, and the dialog closes
     * on back or an outside tap.
     */
    static void showCommentMenu(ViewMangaCommentList comment, int index) {
        if (comment.comments != null && comment.comments.size() > index) {
            final CommentItem item = comment.comments.get(index);
            String[] scanOptions;
            if (UserManager.getInstance().isLoginValid()
                    && UserManager.getInstance().getUser().getUserId() == item.userId) {
                scanOptions = new String[]{comment.getContext().getString(2131690379)};
            } else {
                scanOptions = new String[]{comment.getContext().getString(2131690385)};

            }
            AlertDialog.Builder builder = new AlertDialog.Builder(comment.getContext());
            builder.setItems(scanOptions, new CommentDeleteListener(comment, item));
            builder.setCancelable(true);
            Dialog dlg = builder.create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        }
    }

    /**
     * Starts a new DeleteCommentTask for index in place of loadTask2, and deleteCallback receives
     * the result.
     */
    static void loadCommentPage(ViewMangaCommentList comment, int index) {
        if (comment.loadTask2 != null && comment.loadTask2.getStatus() == AsyncTask.Status.FINISHED) {
            comment.loadTask2.cancel(true);
        }
        comment.loadTask2 = new DeleteCommentTask(comment.getContext(), index);
        comment.loadTask2.setListener(comment.deleteCallback);
        comment.loadTask2.executeOnThreadPool();
    }

    private void gotoUserCenter(int uid) {
        // An id of 0 opens nothing.
        if (uid != 0) {
            Intent intent = ActivityUserCenter.createIntent(getContext(), uid);
            getContext().startActivity(intent);
        }
    }

    class CommentDeleteCallback implements DeleteCommentTask.DeleteListener {

        @Override
        public void onDeleteSucceeded(int discussId, int resultCode, String resultMessage) {
            // Removes only the first entry whose disId matches and refreshes the list; if nothing
            // matches, the list is unchanged.
            Iterator<CommentItem> it = comments.iterator();
            while (it.hasNext()) {
                CommentItem item = it.next();
                if (item.disId == discussId) {
                    it.remove();
                    commentAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onDeleteFailed(int discussId, int resultCode, String resultMessage) {
        }
    }
}
