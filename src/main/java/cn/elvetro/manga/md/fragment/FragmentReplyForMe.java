/*
 * Lists the comments the server returns for the current user's "getreplyme" query as a paged list.
 * fetchPage posts the request with the user id read in onCreate. onDataLoaded turns each usable
 * Comment into a ReplyItem appended to replyItems, which ReplyAdapter binds and ItemClickListener
 * reads back by position. Comment text and reply text pass through one shared ReplyTextParser,
 * whose name clicks reach ReplyTextClickCallback. onViewCreated must run before a page is
 * delivered or the preload check runs, because adapter and layoutManager are created there.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.comment.Comment;
import cn.elvetro.manga.md.model.comment.CommentListResponse;
import cn.elvetro.manga.md.widget.CommentThumbGridLayout;
import cn.elvetro.manga.ui.ActivityPostComment;
import cn.elvetro.manga.ui.ActivitySubComment;
import cn.elvetro.manga.ui.R;

import com.facebook.drawee.view.SimpleDraweeView;

import app.support.ImageLoader;
import app.support2.ReplyTextParser;
import app.support2.SpanClickMovement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentReplyForMe extends FragmentRecyclerView<Comment[]> {
    public static final String TAG=FragmentReplyForMe.class.getSimpleName();

    /**
     * Created in onViewCreated and null before that, so onDataLoaded can only notify it once the
     * view exists.
     */
    private ReplyAdapter adapter;
    private ItemClickListener clickListener = new ItemClickListener();
    /**
     * Rows shown by ReplyAdapter; a position in this list is what the container and reply views
     * carry as their tag.
     */
    private List<ReplyItem> replyItems = new ArrayList<>();
    private ReplyTextParser textFormatter = new ReplyTextParser();
    private LinearLayoutManager layoutManager;

    /**
     * Set in onCreate from UserManager; used both as the uid request parameter and to keep topic
     * comments whose topic belongs to this user.
     */
    private int userId;

    @Override
    protected int getPreloadThreshold() {
        // Uses the last visible row as the threshold, so it needs layoutManager from
        // onViewCreated.
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder<Comment[]> result, boolean forRefresh){
        // Only a page whose server return code (stored in index by fetchPage) is 0 and which has a
        // comments array is used; anything else leaves the list unchanged.
        if (result==null || result.index!=0 || result.value==null) return;

        // A comment with neither a reply nor a topic owned by userId is dropped, so a page of 36
        // comments can add fewer rows; rows are appended, so pages pile up in arrival order.
        for (Comment comment : result.value){
            // A comment that has a reply wins over the topic branch. The reply carries no count,
            // so both branches show the plain reply label.
            if (comment.reply != null) {
                ReplyItem item = new ReplyItem();
                item.pid = comment.parentId;
                item.disId = comment.disId;
                item.userId = comment.userId;
                item.mid = comment.mid;
                item.name = comment.name;
                item.avatar = comment.head;
                item.timeText = comment.timeText;
                item.text = textFormatter.parse(comment.text);
                item.title = comment.title;
                item.extra = comment.extra;
                item.type = comment.type;
                item.label = comment.label;
                item.pics = comment.thumbnails;
                item.imageUrl = comment.imageUrl;
                item.replyCount = 0;
                item.replyTime = comment.reply.timeText;
                item.replyText = textFormatter.parse(comment.reply.text);
                replyItems.add(item);
            } else if (comment.topic != null && comment.topic.userId == userId) {
                ReplyItem item = new ReplyItem();
                item.pid = comment.parentId;
                item.disId = comment.disId;
                item.userId = comment.userId;
                item.mid = comment.mid;
                item.name = comment.name;
                item.avatar = comment.head;
                item.timeText = comment.timeText;
                item.text = textFormatter.parse(comment.text);
                item.title = comment.title;
                item.extra = comment.extra;
                item.type = comment.type;
                item.label = comment.label;
                item.imageUrl = comment.imageUrl;
                item.replyCount = 0;
                item.replyTime = comment.topic.timeText;
                item.replyText = textFormatter.parse(comment.topic.text);
                replyItems.add(item);
            }
        }

        // A full notify is used because anywhere from zero to a whole page of rows may have been
        // appended.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ValueHolder<Comment[]> fetchPage(int start) {
        CommentListResponse response=null;
        MangaApi api=new MangaApi();
        String response_str;
        try {
            JSONObject param=new JSONObject();
            param.put("f","func_discuss");
            param.put("handle","getreplyme");
            param.put("uid", userId);
            param.put("start", start);
            param.put("count", 36);
            param.put("ver", 2);

            response_str = api.postToServer (param.toString());
            // An empty response string leaves response null.
            if (!response_str.equals("")) response=CommentListResponse.parse(response_str);
        }catch (JSONException e){
        }

        // If building the request threw a JSONException or the reply was empty, response is null
        // and the holder is returned with none of its fields set here.
        ValueHolder<Comment[]> result=new ValueHolder<>();
        if (response!=null){
            // index carries the server return code, checked the hasNext flag, and state the number
            // of comments on this page.
            result.index=response.retCode;
            result.checked=response.hasNext;
            if (response.comments!=null){
                result.value=response.comments;
                result.state=response.comments.length;
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before fetchPage, which sends this id as uid.
        userId = UserManager.getInstance().getUser().getUserId();
        // The listener is set before any text is parsed, so the spans created in onDataLoaded can
        // report name clicks.
        textFormatter.setListener(new ReplyTextClickCallback());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ReplyAdapter();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        int topPadding = (int) getResources().getDimension(R.dimen.margin_m);
        // With clipToPadding off, rows scroll through the top padding instead of being cut at it.
        recyclerView.setPadding(0, topPadding, 0, 0);
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
    }

    private class ReplyTextClickCallback implements ReplyTextParser.ReplyClickListener {
        @Override
        public void onReplyClick(View view, int userId, String name) {
            // Passes the clicked user id and name to RecordManager along with fixed extra
            // arguments.
            RecordManager.openWithReferBundle(getActivity(), userId, name, 49, "", "", 0);
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.container: {
                    // The container tag is the row position set in onBindViewHolder; it opens the
                    // thread of item.pid.
                    int pos = (Integer)view.getTag();
                    ReplyItem item = replyItems.get(pos);
                    ActivitySubComment.launchFromManga(getActivity(), item.pid, item.mid, item.userId, 0, null, true);
                }
                break;
                case R.id.avatar: {
                    // The avatar tag is a user id, not a position, unlike the other two tags.
                    int uid=(Integer)view.getTag();
                    ActivityUserCenter.start(getActivity(), uid, 0);
                }
                break;
                case R.id.reply: {
                    int pos = (Integer) view.getTag();
                    ReplyItem item=replyItems.get(pos);
                    Context context=getActivity();
                    int pid=item.pid;
                    int disid=item.disId;
                    int r_userid=item.userId;
                    String name=item.name;

                    String tempImagePath = ActivityPostComment.tempImagePath;

                    // Opens the post screen as a reply: pid names the thread, r_disid and r_userid
                    // name the comment and author being answered, and the title is built from the
                    // author's name.
                    Intent intent=new Intent(context, ActivityPostComment.class);
                    intent.putExtra(
                            "title",
                            context.getString(R.string.activity_post_comment_reply_to_title, name));

                    intent.putExtra("pid", pid);
                    intent.putExtra("r_disid", disid);
                    intent.putExtra("r_userid", r_userid);
                    context.startActivity(intent);
                }
                break;
            }
        }
    }

    private class ReplyViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public ImageView avatar;
        public TextView name;
        public TextView time;
        public TextView replyButton;

        public TextView text;
        public TextView title;
        public View divider;
        public TextView label;

        public CommentThumbGridLayout pics;
        public CommentThumbGridLayout extraPics;
        public SimpleDraweeView image;

        public TextView replyText;
        public TextView replyTime;
        public TextView replyCount;

        public ReplyViewHolder(View itemView) {
            super(itemView);

            container = (ViewGroup)itemView.findViewById(R.id.container);
            // All three clickable views share one listener, which tells them apart by view id;
            // each one's tag must be set in onBindViewHolder before it can be clicked.
            container.setOnClickListener(clickListener);

            avatar = (ImageView)itemView.findViewById(R.id.avatar);
            avatar.setOnClickListener(clickListener);

            name = (TextView)itemView.findViewById(R.id.name);
            time = (TextView)itemView.findViewById(R.id.time);

            replyButton = (TextView)itemView.findViewById(R.id.reply);
            replyButton.setOnClickListener(clickListener);

            text = (TextView)itemView.findViewById(R.id.text);
            // SpanClickMovement lets the spans produced by ReplyTextParser take taps; replyText
            // gets the same below.
            SpanClickMovement.install(text);

            divider = itemView.findViewById(R.id.divider);

            label = (TextView)itemView.findViewById(R.id.label);

            pics = (CommentThumbGridLayout)itemView.findViewById(R.id.pics);

            replyTime = (TextView)itemView.findViewById(R.id.reply_time);
            replyCount = (TextView)itemView.findViewById(R.id.reply_count);
            replyText = (TextView)itemView.findViewById(R.id.reply_content);
            SpanClickMovement.install(replyText);

            title = (TextView)itemView.findViewById(R.id.title);
            extraPics = (CommentThumbGridLayout)itemView.findViewById(R.id.extra_pics);

            image = (SimpleDraweeView)itemView.findViewById(R.id.image);
        }
    }

    private class ReplyAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return replyItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
            return new ReplyViewHolder(
                    getActivity().getLayoutInflater()
                            .inflate(R.layout.item_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            ReplyViewHolder viewHolder=(ReplyViewHolder)holder;
            // Each visibility below is set in both branches because holders are recycled and would
            // otherwise keep a previous row's state.
            ReplyItem item=replyItems.get(pos);

            viewHolder.container.setTag(pos);
            if (TextUtils.isEmpty(item.avatar)){
                // A null URI clears an image left by a recycled row.
                viewHolder.avatar.setImageURI(null);
            } else  {
                viewHolder.avatar.setImageURI(Uri.parse(item.avatar));
            }
            viewHolder.avatar.setTag(item.userId);

            viewHolder.name.setText(item.name);
            viewHolder.time.setText(item.timeText);

            viewHolder.replyButton.setTag(pos);
            viewHolder.text.setText(item.text);

            viewHolder.divider.setVisibility(TextUtils.isEmpty(item.extra)?View.GONE:View.VISIBLE);

            // The label shows only for type 1 with non-empty text; a row of type 2 that has a
            // label stays hidden.
            if (!TextUtils.isEmpty(item.label) && item.type==1){
                viewHolder.label.setVisibility(View.VISIBLE);
                viewHolder.label.setText(item.label);
            } else {
                viewHolder.label.setVisibility(View.GONE);
            }

            if (item.pics==null || item.pics.length==0){
                viewHolder.pics.setVisibility(View.GONE);
            } else {
                viewHolder.pics.setVisibility(View.VISIBLE);
                viewHolder.pics.setPics(item.pics);
            }

            viewHolder.replyTime.setText(item.replyTime);
            if (item.replyCount==0){
                viewHolder.replyCount.setText(getString(R.string.comment_reply));
            } else {
                viewHolder.replyCount.setText(getString(R.string.comment_reply_count, item.replyCount));
            }
            viewHolder.replyText.setText(item.replyText);

            if (TextUtils.isEmpty(item.title)){
                viewHolder.title.setVisibility(View.GONE);
            } else {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(item.title);
            }

            // The extra thumbnail grid is hidden for every row of this list.
            viewHolder.extraPics.setVisibility(View.GONE);

            if (TextUtils.isEmpty(item.imageUrl)){
                // INVISIBLE, unlike the GONE used above, keeps the image's space in the layout.
                viewHolder.image.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.image.setVisibility(View.VISIBLE);
                ImageLoader.playAnimatedImage(viewHolder.image, item.imageUrl);
            }
        }
    }

    /**
     * Flattened row data built in onDataLoaded; text and replyText hold the parser's output rather
     * than the raw strings.
     */
    private class ReplyItem {
        public int pid;
        public int disId;
        public int userId;
        public int mid;
        public String name;
        public String avatar;
        public String timeText;
        public CharSequence text;
        public String title;
        public String extra;
        public int type;
        public String label;
        public String[] pics;
        public String imageUrl;
        public int replyCount;
        public String replyTime;
        public CharSequence replyText;
    }
}
