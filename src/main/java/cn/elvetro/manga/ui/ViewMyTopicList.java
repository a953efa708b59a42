/*
 * Shows a paged list of one user's discussion topics, using the base class's load cycle to fetch
 * and render them. requestPage fetches up to 50 items per call for the uid given to setUid, which
 * stays 0 until set. parseResponse appends only items whose disId is not already in topics and
 * reports how many were new, and TopicAdapter draws topics. Tapping a row opens its detail page
 * and zeroes its unread counters. A long press opens a menu whose delete entry, offered only to
 * the logged-in owner, starts a DeleteCommentTask; its success callback removes the matching item
 * from topics.
 */
package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.support2.DeleteCommentTask;
import app.support2.ReplyTextParser;
import app.support2.SpanClickMovement;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.ChapterListResult3;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.widget.CommentThumbGridLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewMyTopicList extends ViewNetListBase implements ReplyTextParser.ReplyClickListener {

	public static final int DEFAULT_VALUE = 0;
    private int uid = DEFAULT_VALUE;
	private TopicAdapter adapter;
	/**
	 * Backing list for TopicAdapter: parseResponse appends to it, a successful delete removes from
	 * it, and reset and setIViewUserCommentList clear it.
	 */
	private ArrayList<CommentItem> topics = new ArrayList<CommentItem>();
    /**
     * Kept apart from the base class's itemListener; it is told when a request starts and when a
     * response with code 0 carries no items.
     */
    private ListStateListener commentListener;
    private TopicDeleteListener deleteListener = new TopicDeleteListener();
    /**
     * Holds the most recent delete request; each deleteTopic call replaces it.
     */
    private DeleteCommentTask deleteTask;
    private ReplyTextParser linkHelper;                                         //回复链接内容解析帮助类

    public ViewMyTopicList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onReplyClick(View view, int uid, String nickName) {
        BukaUtils.openWithReferFirst(getContext(), uid, nickName);
    }

    /**
     * Launches the sub-comment page for the item's discussion, then zeroes unread and unlikeCount
     * so the row's red badges revert on the next redraw; a null item does nothing.
     */
    static void openTopicDetail(ViewMyTopicList list, CommentItem item) {

        if (item != null) {
            //打开漫画评论详情页
            ActivitySubComment.launchFromManga(list.getContext(),
                    item.disId,
                    item.mangaId,
                    item.userId, 0,
                    item.mangaName,
                    true);

            //清空未读内容
            item.unread = 0;
            item.unlikeCount = 0;
            // adapter is null until initListView has run.
            if(list.adapter != null) {
                list.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Positions at or past topics.size() are ignored. Entries 0 and 1 are always present; entry 2,
     * delete, is added only when the logged-in user's uid equals topic.userId.
     */
    static void showTopicMenu(ViewMyTopicList list, final int pos){
        if (list.topics != null && list.topics.size() > pos) {
            String[] items = null;
            final CommentItem topic = list.topics.get(pos);
            if(UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUid() == topic.userId){
                items = new String[3];
                items[2] = list.getContext().getString(R.string.comment_menu_del);
            } else {
                items = new String[2];
            }

            items[0] = list.getContext().getString(R.string.comment_menu_subcomment);
            items[1] = list.getContext().getString(R.string.menu_commentuser);

            AlertDialog.Builder builder = new AlertDialog.Builder(list.getContext());
            // The listener receives the tapped entry's index in items, so the order filled in
            // above decides which action an index means.
            builder.setItems(items, new TopicMenuListener(list, topic));
            builder.setCancelable(true);

            Dialog menuDlg = builder.create();
            menuDlg.setCancelable(true);
            menuDlg.setCanceledOnTouchOutside(true);
            menuDlg.show();
        }
    }

    /**
     * Starts a background delete for disId; the outcome arrives through deleteListener.
     */
    static void deleteTopic(ViewMyTopicList list, int disId) {
    	if(list.deleteTask != null && list.deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
    		list.deleteTask.cancel(true);
    	}
    	
    	// A new task is built on each call because an AsyncTask instance can be executed only
    	// once.
    	list.deleteTask = new DeleteCommentTask(list.getContext(), disId);
    	list.deleteTask.setListener(list.deleteListener);
    	list.deleteTask.executeOnThreadPool();
    }

    /**
     * On success it removes the first topic with a matching disId and redraws; if none matches,
     * nothing changes. On failure the row simply stays.
     */
    class TopicDeleteListener implements DeleteCommentTask.DeleteListener {
        @Override
        public void onDeleteSucceeded(int disId, int uid, String text) {
            Iterator<CommentItem> it = topics.iterator();
            while(it.hasNext()) {
                CommentItem topic = it.next();
                if(topic.disId == disId) {
                    it.remove();

                    // The iterator removal has already shrunk topics, so the redraw sees the new
                    // count; break stops after the first match.
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onDeleteFailed(int disId, int uid, String text) {

        }

    };

    @Override
    public void initListView(BaseAdapter adapter) {
        linkHelper = new ReplyTextParser();
        linkHelper.setListener(this);

    	this.adapter = new TopicAdapter();
		super.initListView(this.adapter);
		
    	// Must follow super.initListView, since the base setters do nothing while its listView is
    	// still null.
    	setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if(topics != null && topics.size() > pos){
					openTopicDetail(ViewMyTopicList.this, topics.get(pos));
				}
			}
		});
    	
    	setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
                showTopicMenu(ViewMyTopicList.this, position);
				return true;
			}
		});
    	
        // The divider height is reused as top padding so the first row has the same gap above it
        // as between rows; clipping is turned off so children can draw into that padding.
        int spliterHeight = (int) getResources().getDimension(R.dimen.comment_list_spliter_height);
        getListView().setDivider(getResources().getDrawable(R.drawable.listview_divider_bg));
        getListView().setDividerHeight(spliterHeight);

        getListView().setClipChildren(false);
        getListView().setClipToPadding(false);
        getListView().setPadding(0, spliterHeight, 0, 0);
    }


    @Override
    public void reset(){
    	
    	if(topics != null) {
    		topics.clear();
    	}
    	
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
    	
    	super.reset();
    }
    
    @Override
    protected void onRequestStart(Object param) {
    	if(commentListener != null) {
    		commentListener.onLoadStart();
    	}
    }

    @Override
    protected Object requestPage(int startNum) {
        int pageSize = 50;

        MangaApi api = new MangaApi();

        //确保当前登录用户与查看页面的uid一致
        Object resp = null;
        if(UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUid() == this.uid) {
            resp = api.getUserDiscussList(this.uid, startNum, pageSize);
        } else {
            resp = api.getUserDiscussListAndReset(this.uid, startNum, pageSize);
        }
        return resp;
    }

    @Override
    protected StatusResult parseResponse(Object resp) {
        if(resp == null) {
            return null;
        }
        
    	ChapterListResult3 cmtResult = (ChapterListResult3)resp;
        StatusResult status = new StatusResult();
    	status.code = cmtResult.retCode;
    	status.success = cmtResult.locked;				//是否还有更多话题
    	
        if (cmtResult.chapters != null && cmtResult.chapters.length > 0) {
            int total = 0;
            for ( CommentItem cmt : cmtResult.chapters ) {
                //解析内容中的链接
                if(cmt.appVersion > 0) {
                    cmt.displayText = linkHelper.parse(cmt.text);
                }

                // Each incoming item is checked against every loaded topic by disId. Example: with
                // topics holding disIds 7 and 9 and a page bringing 9 and 11, only 11 is added and
                // total ends at 1.
                boolean onlyNew = true;
                Iterator<CommentItem> it = topics.iterator();
                while(it.hasNext()) {
                	CommentItem cur = it.next();
                	if(cur.disId == cmt.disId) {
                		onlyNew = false;
                		break;
                	}
                }

                if(onlyNew) {
                    total++;
                    topics.add(cmt);
                }
            }

            adapter.notifyDataSetChanged();
            
            // The base adds total to startItemNum, so the next request starts after only the newly
            // added items.
            status.total = total;
        } else if (status.code == 0){
        	//无评论
            if (commentListener != null) {
            	commentListener.onEmpty();
            }
        }
        
        return status;
    }

    /**
     * Caches a row's child views in the row's tag, so each inflated row looks them up once.
     */
    class TopicViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView dateView;

        private CommentThumbGridLayout picGrid;

        private ImageView likeIcon;
        private TextView likeCount;
        private ImageView replyIcon;
        private TextView replyCount;
    }

    class TopicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topics == null ? 0 : topics.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewgroup) {

            TopicViewHolder holder = null;

	        if(view == null){
	            view = LayoutInflater.from(getContext()).inflate(R.layout.cmt_list_item_adv, null);

                holder = new TopicViewHolder();
                holder.titleView = (TextView)view.findViewById(R.id.titleView);
                holder.contentView = (TextView)view.findViewById(R.id.contentView);
                SpanClickMovement.install(holder.contentView);              //用于获取匹配的url链接

                holder.dateView = (TextView)view.findViewById(R.id.dateView);

                holder.likeIcon = (ImageView)view.findViewById(R.id.likeIcon);
                holder.likeCount = (TextView)view.findViewById(R.id.likeCount);
                holder.replyIcon = (ImageView)view.findViewById(R.id.replyIcon);
                holder.replyCount = (TextView)view.findViewById(R.id.replyCount);

                holder.picGrid = (CommentThumbGridLayout)view.findViewById(R.id.picGrid);

                view.setTag(holder);
	        } else {
                holder = (TopicViewHolder)view.getTag();
            }

	        final CommentItem topic = topics.get(pos);

            holder.titleView.setText(topic.timeText);
            holder.contentView.setText(topic.appVersion > 0 ? topic.displayText : topic.text);
            holder.dateView.setText(topic.mangaName);

            // The like slot doubles as an unread badge: red with the unread count when unread is
            // above 0, otherwise maroon with replyCount. Both branches set the icon and the text,
            // so a recycled row never keeps the previous item's badge.
            if(topic.unread > 0){
                holder.likeIcon.setImageResource(R.drawable.ic_comment_heart_red);
                holder.likeCount.setText(String.valueOf(topic.unread));
            } else {
                holder.likeIcon.setImageResource(R.drawable.ic_comment_heart_maroon);
                holder.likeCount.setText(String.valueOf(topic.replyCount));
            }

            // The reply slot works the same way: when unlikeCount is above 0 it shows in the
            // mycomment_reply string with a red icon, otherwise likeCount with a white icon.
            // openTopicDetail zeroes both counts, which switches the row back.
            if(topic.unlikeCount > 0){
                holder.replyIcon.setImageResource(R.drawable.ic_comment_message_red);
                holder.replyCount.setText(getResources().getString(R.string.mycomment_reply,topic.unlikeCount));
            } else {
                holder.replyIcon.setImageResource(R.drawable.ic_comment_message_white);
                holder.replyCount.setText(String.valueOf(topic.likeCount));
            }

	        // The grid is hidden both for a null thumbnail array and for an empty one.
	        if(topic.thumbnails != null && topic.thumbnails.length > 0){
	        	holder.picGrid.setVisibility(View.VISIBLE);
                holder.picGrid.setPics(topic.thumbnails);
	        } else {
                holder.picGrid.setVisibility(View.GONE);
            }
			return view;
		}
		
	}

	/**
	 * Clears topics without redrawing and sets the listener used by onRequestStart and
	 * parseResponse.
	 */
	public void setIViewUserCommentList(ListStateListener listener) {
		topics.clear();
        this.commentListener = listener;
	}

    /**
     * Only later requests use the new uid; reset reloads from the first page.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

}
