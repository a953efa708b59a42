/*
 * Shows one user's comments as a paged list on top of ViewNetListBase. requestPage fetches 50
 * items per page for userId, and parseResponse appends comments not yet in the shared comments
 * list, which CommentAdapter renders. Tapping a row opens its replies and clears its unread count.
 * A long press shows a dialog with reply, report and, for the logged-in author, delete. Delete
 * runs a DeleteCommentTask whose RemoveCallback removes the comment from the list. initListView
 * must run before any response is parsed, since it creates the parser and adapter that
 * parseResponse uses.
 */
package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.logic.ChapterListResult3;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.logic.UserManager;

import app.support2.DeleteCommentTask;
import app.support2.ReplyTextParser;
import app.support2.SpanClickMovement;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewCommentList extends ViewNetListBase implements ReplyTextParser.ReplyClickListener{
    public static final int DEFAULT_TYPE = 0;
    private int userId = 0;
    private ReplyTextParser translator;
    private CommentAdapter adapter;
    /**
     * The single list shared by the adapter, the click handlers, parsing and the delete callback.
     * Items are kept unique by disId.
     */
    private ArrayList<CommentItem>comments = new ArrayList<>();
    private ListStateListener listener;
    private DeleteCommentTask requestTask;
    private RemoveCallback removeCallback = new RemoveCallback();
    
    public ViewCommentList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onReplyClick(View v, int type, String text) {
        BukaUtils.openWithReferFirst(getContext(), type, text);
    }

    @Override
    public void initListView(BaseAdapter adapter) {
        translator = new ReplyTextParser();
        translator.setListener(this);
        this.adapter = new CommentAdapter();
        super.initListView(this.adapter);

        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The bounds check skips positions past the list end, such as rows the base
                    // class adds that are not comments.
                    if (comments != null && comments.size() > position) {
                        CommentItem item = comments.get(position);
                        ViewCommentList.this.openSubComment(item);
                    }
                }
            });
        this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ViewCommentList.this.showCommentMenu(position);
                    // Returning true consumes the long press, so the item click does not fire as
                    // well.
                    return true;
                }
            });
        
        ListView listView = getListView();
        listView.setPadding(0, 0, 0, 0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    @Override
    public void reset() {
        // Local data is cleared and the adapter refreshed before the base class resets its paging
        // state.
        if (comments != null) {
            comments.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.reset();
    }

    @Override
    protected void onRequestStart(Object request) {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    protected StatusResult parseResponse(Object response) {
        if (response == null) {
            return null;
        }
        // The response must be a ChapterListResult3. retCode becomes the status code, and locked
        // becomes the success flag.
        ChapterListResult3 r = (ChapterListResult3) response;
        StatusResult sr = new StatusResult();
        sr.code = r.retCode;
        sr.success = r.locked;
        
        // For an empty page, onEmpty fires only when retCode is 0, and total keeps its default
        // value.
        if (r.chapters == null || r.chapters.length == 0) {
            if (r.retCode == 0) {
                if (listener != null) {
                    listener.onEmpty();
                }
            }
        } else {            
            int count = 0;
            for (CommentItem item : r.chapters) {
                
                // Only items with appVersion above 0 get a parsed displayText. The adapter uses
                // the same test to choose between displayText and raw text.
                if (item.appVersion > 0) {
                    item.displayText = translator.parse(item.text);
                }
                

                //去重
                boolean add = true;
                // Duplicates are dropped by disId, checked against everything already in the list,
                // including earlier items from the same page. For example, with ids 5 and 7
                // already present, a page of 7 and 9 adds only 9 and reports total 1.
                for (CommentItem old : comments) {
                    if (old.disId == item.disId) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    comments.add(item);
                    count++;
                }
            }
            adapter.notifyDataSetChanged();

            sr.total = count;
        }
        return sr;
    }

    @Override
    protected Object requestPage(int pageIndex) {
        MangaApi api = new MangaApi();
        // Viewing one's own comments calls getUserDiscussList; viewing anyone else's, or being
        // logged out, calls getUserDiscussListAndReset. Both use a page size of 50.
        if (UserManager.getInstance().isLoginValid()
                && UserManager.getInstance().getUser().getUid() == userId) {
            return api.getUserDiscussList(userId, pageIndex, 50);
        } else {
            return api.getUserDiscussListAndReset(userId, pageIndex, 50);
        }
    }

    @Override
    public void release() {
        // The state listener is cleared first so no callbacks reach it during teardown. A delete
        // task that has not finished is cancelled.
        listener = null;
        super.release();
        adapter = null;
        
        if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            requestTask.cancel(true);
        }
        requestTask = null;
    }
    
    public void setIViewUserCommentList(ListStateListener listener) {
        // Setting a listener empties the list without notifying the adapter; a reset or the next
        // parsed page refreshes it.
        comments.clear();
        this.listener = listener;
    }
    public void setUid(int uid) {
        // userId is read on every requestPage call, so it must be set before the first page loads.
        this.userId = uid;
        if (UserManager.getInstance().isLoginValid()) {
            int myId = UserManager.getInstance().getUser().getUid();
            if (myId !=userId) {
            }
        }
    }
    
    class CommentAdapter extends BaseAdapter {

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
            CommentItem item = comments.get(position);

            CommentViewHolder holder = null;
            // A recycled view with no holder tag is inflated afresh, then a holder is built and
            // SpanClickMovement is installed once per new content view.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_comment_sub_reply_item, null);

                holder = new CommentViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.likeCount = (TextView) convertView.findViewById(R.id.like);

                SpanClickMovement.install(holder.content);

                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            //显示名称
            holder.name.setText(item.mangaName);
            holder.name.getPaint().setFakeBoldText(true);

            //时间
            holder.time.setText(item.timeText);

            //内容
            holder.content.setText(item.appVersion > 0 ? item.displayText : item.text);


             //回复数

            if (item.unread > 0) {
                // A positive unread count shows in orange through comment_unread_fmt; otherwise
                // the reply count shows in light grey.
                holder.likeCount.setTextColor(getContext().getResources().getColor(R.color.Orange));
                holder.likeCount.setText(getContext().getString(R.string.comment_unread_fmt, item.unread));
            } else {
                holder.likeCount.setTextColor(getContext().getResources().getColor(R.color.LightGrey));
                holder.likeCount.setText(Integer.toString(item.replyCount));
            }
            return convertView;
        }


    };

    class CommentViewHolder {
        TextView name;
        TextView time;
        TextView content;

        TextView likeCount;
    }
    
    /**
     * 打开二级评论
     */
    void openSubComment(CommentItem item) {
        // The comment's ids and title go into the sub-comment screen's extras. Its unread count is
        // cleared locally right after the start call, whatever the other screen does.
        if (item != null) {
            Intent i = new Intent(getContext(), ActivitySubComment.class);
            i.putExtra("pid", item.disId);
            i.putExtra("mid", item.mangaId);
            i.putExtra("uid", item.userId);
            i.putExtra("title", item.mangaName);
            getContext().startActivity(i);
            item.unread = 0;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * 展示评论的菜单
     * @param position
     */
    void showCommentMenu(final int position) {
        if (comments != null && comments.size() > position) {
            final CommentItem item = comments.get(position);
            String items[] = null;

            // The delete entry exists only when the logged-in user wrote the comment. Indexes 0
            // and 1 are always reply and report, and CommentDialogListener receives the item to
            // act on.
            if (UserManager.getInstance().isLoginValid()
                    && UserManager.getInstance().getUser().getUid() == item.userId) {
                items = new String[3];
                items[2] = getContext().getString(R.string.menu_delete_comment);
            } else {
                items = new String[2];
            }
            items[0] = getContext().getString(R.string.reply_comment);
            items[1] = getContext().getString(R.string.menu_report_comment);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(items, new CommentDialogListener(this, item));

            builder.setCancelable(true);
            Dialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            dialog.show();
        }
    }
    
    /**
     * 删除自己的书评
     */
    void startTask(int id) {
        if (this.requestTask != null
                && this.requestTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.requestTask.cancel(true);
        }

        // Each call creates a new task and points it at the shared removeCallback, so every delete
        // result arrives in RemoveCallback.
        this.requestTask = new DeleteCommentTask(this.getContext(), id);
        this.requestTask.setListener(this.removeCallback);
        this.requestTask.executeOnThreadPool();
    }

    class RemoveCallback implements DeleteCommentTask.DeleteListener {
        @Override
        public void onDeleteSucceeded(int commentId, int userId, String msg) {
            // Removes only the first comment whose disId matches and refreshes the adapter. If
            // nothing matches, the list is left as it is.
            Iterator<CommentItem> iterator = comments.iterator();
            CommentItem temp = null;
            while (iterator.hasNext()) {
                temp = iterator.next();
                if (temp.disId == commentId) {
                    iterator.remove();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onDeleteFailed(int commentId, int userId, String msg) {
        }
    }

}
