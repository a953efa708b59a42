/*
 * Lists the comments a user has posted, one per row; a tap opens the comment's thread and a long
 * press opens a menu. requestData fetches up to 50 comments, starting at 0 on refresh or at the
 * current count, and stores the response in commentResult. onDataLoaded merges its entries by
 * disId and, for entries whose appVersion is above 0, renders text through a ReplyTextParser
 * created in onCreate. reportComment deletes a comment written by the logged-in user and reports
 * anyone else's; the delete task's listener removes the entry and posts a Comment event on the
 * EventBus.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.logic.ChapterListResult3;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ReportTask;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.values.TypeHolder;
import cn.elvetro.manga.md.widget.UserCenterCommentView;
import cn.elvetro.manga.ui.ActivitySubComment;
import app.support2.DeleteCommentTask;
import app.support2.ReplyTextParser;
import org.greenrobot.eventbus.EventBus;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentUserCenterComment
        extends FragmentUserCenterBase
        implements ReplyTextParser.ReplyClickListener {

    /**
     * Holds the latest delete task; each delete replaces it with a new one.
     */
    private DeleteCommentTask mTask;
    /**
     * One listener instance serves every delete task this fragment starts.
     */
    private CommentTaskListener mListener = new CommentTaskListener();
    private ReplyTextParser emojiParser;
    private ChapterListResult3 commentResult;

    private List<CommentItem> comments = new ArrayList<>();

    public FragmentUserCenterComment() {
    }

    // Deletes the comment if it is the logged-in user's own, otherwise reports it.
    static void reportComment(FragmentUserCenterComment center, CommentItem p) {
        // A viewer who is not logged in never counts as the author, so that viewer always reports.
        if (!UserManager.getInstance().isLoginValid() || UserManager.getInstance().getUser().getUid() != p.userId) {
            (new ReportTask(1, p.mangaId, p.disId)).executeOnThreadPool();
            // The toast is shown at once, without waiting for the report task.
            Toast.makeText(center.getActivity(), 2131690386, Toast.LENGTH_SHORT).show();
        } else {
            int disId = p.disId;
            if (center.mTask != null && center.mTask.getStatus() == AsyncTask.Status.FINISHED) {
                center.mTask.cancel(true);
            }

            center.mTask = new DeleteCommentTask(center.getActivity(), disId);
            center.mTask.setListener(center.mListener);
            center.mTask.executeOnThreadPool();
        }

    }

    /**
     * p indexes comments directly, because each row holds exactly one comment.
     */
    static void openComment(FragmentUserCenterComment fragmentUserCenterComment, int p) {
        CommentItem item = fragmentUserCenterComment.comments.get(p);
        ActivitySubComment.launchFromManga(fragmentUserCenterComment.getActivity(), item.disId, item.mangaId, item.userId, 0, item.mangaName, true);
    }

    static void showCommentMenu(FragmentUserCenterComment center, int index) {
        final CommentItem item = center.comments.get(index);
        if (item != null) {
            // A single entry, whose label is chosen by the same ownership test that reportComment
            // uses.
            String[] menus = new String[1];
            if (UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUid() == item.userId) {
                menus[0] = center.getString(2131690379);
            } else {
                menus[0] = center.getString(2131690385);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(center.getActivity());
            builder.setItems(menus, new UserCenterCommentClickListener(center, item));
            builder.setCancelable(true);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected void onDataLoaded(FragmentBaseRecycler.LoadResult result, boolean isOnRefresh) {
        if (result != null && result.status == 0) {
            if (isOnRefresh) {
                this.comments.clear();
            }
            // chapters holds the response's comment entries; a null array adds nothing but still
            // lets the superclass finish the load.
            CommentItem[] loaded = this.commentResult.chapters;
            if (loaded != null) {
                for (CommentItem item : loaded) {
                    Iterator<CommentItem> it = this.comments.iterator();

                    int found;
                    while (true) {
                        if (!it.hasNext()) {
                            found = 0;
                            break;
                        }

                        if (it.next().disId == item.disId) {
                            found = 1;
                            break;
                        }
                    }

                    if (found == 0) {
                        this.comments.add(item);
                    }

                    // Parsing runs for every entry with appVersion above 0, duplicates included,
                    // but only entries whose disId is not yet listed are added.
                    if (item.appVersion > 0) {
                        item.displayText = this.emojiParser.parse(item.text);
                    }
                }
            }
        }

        super.onDataLoaded(result, isOnRefresh);
    }

    @Override
    protected FragmentBaseRecycler.LoadResult requestData(boolean isOnRefresh) {
        FragmentBaseRecycler.LoadResult loadResult;
        if (!this.isShow && UserManager.getInstance().getUser().getUid() != this.uid) {
            loadResult = new FragmentBaseRecycler.LoadResult();
            loadResult.status = -1;
            return loadResult;
        } else {
            loadResult = new FragmentBaseRecycler.LoadResult();
            MangaApi api = new MangaApi();
            // The offset is the number of comments held, e.g. 50 after the first page; this tab
            // pages by 50, not the 20 used by the series tabs.
            ChapterListResult3 result = api.getUserDiscussList(this.uid, isOnRefresh ? 0 : this.getDataCount(), 50);
            this.commentResult = result;
            if (result != null) {
                loadResult.status = 0;
                loadResult.hasMore = this.commentResult.locked;
            } else {
                loadResult.status = -1;
            }

            return loadResult;
        }
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FragmentUserCenterComment.CommentHolder) {
            FragmentUserCenterComment.CommentHolder ch = (FragmentUserCenterComment.CommentHolder)holder;
            CommentItem item = this.comments.get(position);
            ch.commentView.setModel(item);
            // position is captured at bind time, so both listeners act on whatever comment sits at
            // that index when they fire.
            ch.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentUserCenterComment.openComment(FragmentUserCenterComment.this, position);
                }
            });
            ch.commentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FragmentUserCenterComment.showCommentMenu(FragmentUserCenterComment.this, position);
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }

    }

    @Override
    protected int getDataCount() {
        return this.comments.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        UserCenterCommentView listItem = new UserCenterCommentView(this.getActivity(), (AttributeSet)null);
        return new FragmentUserCenterComment.CommentHolder(listItem);
    }

    @Override
    protected void getItemOffsets(Rect outRect, int p) {
        // Every row, not only the first, gets spacing above it.
        outRect.set(0, this.spacing, 0, 0);
    }

    @Override
    protected void onScrollIdle() {
    }

    @Override
    protected String getEmptyText() {
        String text;
        if (!this.isShow) {
            if (UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUid() == this.uid) {
                text = this.getResources().getString(2131689936);
            } else {
                text = this.getResources().getString(2131691152);
            }
        } else {
            text = this.getResources().getString(2131691150);
        }

        return text;
    }

    @Override
    public void onReplyClick(View view, int floor, String userName) {
        // Called by emojiParser, which onCreate registers this fragment with as its listener.
        BukaUtils.openWithReferFirst(this.getContext(), floor, userName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDataLoaded depends on this parser, so it is set up before any load.
        this.emojiParser = new ReplyTextParser();
        this.emojiParser.setListener(this);
    }

    private class CommentHolder extends RecyclerView.ViewHolder {
        public UserCenterCommentView commentView;

        public CommentHolder(View itemView) {
            super(itemView);
            this.commentView = (UserCenterCommentView)itemView;
        }
    }

    /**
     * Receives delete results; failures are ignored.
     */
    class CommentTaskListener implements DeleteCommentTask.DeleteListener {

        @Override
        public void onDeleteSucceeded(int disId, int retCode, String msg) {
            // Removes every entry with the deleted disId and refreshes the adapter after each
            // removal.
            Iterator it = FragmentUserCenterComment.this.comments.iterator();

            while(it.hasNext()) {
                CommentItem item = (CommentItem)it.next();
                if (item.disId == disId) {
                    it.remove();
                    FragmentUserCenterComment.this.adapter.notifyDataSetChanged();
                }
            }

            TypeHolder.Kind k = TypeHolder.Kind.Comment;
            // Posting a Comment-kind TypeHolder lets other EventBus subscribers react to the
            // deletion.
            EventBus.getDefault().post(new TypeHolder(k));
        }

        @Override
        public void onDeleteFailed(int disId, int retCode, String msg) {
        }
    }
}
