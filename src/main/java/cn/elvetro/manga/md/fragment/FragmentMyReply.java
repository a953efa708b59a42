/*
 * Lists the current user's replies in a RecyclerView. fetchPage posts a JSON request carrying the
 * user's uid and wraps the parsed comments in a ValueHolder. onDataLoaded turns each Comment into
 * one ReplyItem for an attached reply and one for an attached topic, and appends them to items.
 * ReplyAdapter then draws each ReplyItem into a row. Clicks on a row or its avatar go through one
 * shared ItemClickListener, which reads its target from the clicked view's tag.
 */
package cn.elvetro.manga.md.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

import app.support2.ReplyTextParser;
import app.support2.SpanClickMovement;
import app.support.ImageLoader;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.comment.CommentListResponse;
import cn.elvetro.manga.md.model.comment.Comment;
import cn.elvetro.manga.md.model.comment.ReplyComment;
import cn.elvetro.manga.md.model.comment.TopicComment;
import cn.elvetro.manga.md.widget.CommentThumbGridLayout;
import cn.elvetro.manga.ui.ActivitySubComment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyReply extends FragmentRecyclerView<Comment[]> {
    public static final String TAG = FragmentMyReply.class.getSimpleName();
    private ReplyAdapter adapter;
    private List<ReplyItem> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * One listener instance serves the container and the avatar of every row and tells them apart
     * by view id.
     */
    private ItemClickListener clickListener = new ItemClickListener();
    /**
     * Turns comment text into CharSequences for contentText and replyContent; its link listener is
     * attached in onCreate.
     */
    private ReplyTextParser textParser = new ReplyTextParser();
    /**
     * Id of the logged-in user, read in onCreate and sent as uid with every page request.
     */
    private int uid;

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 2131296978:
                    // The container tag is the adapter position set in onBindViewHolder, so it
                    // indexes items directly.
                    int pos = (int) v.getTag();
                    ReplyItem ri = items.get(pos);
                    // Opens the sub-comment screen with the item's id and targetId, which
                    // onDataLoaded fills from the comment's parentId and mid.
                    ActivitySubComment.launchFromManga(getActivity(), ri.id, ri.targetId, ri.userId, 0, null, true);
                    break;
                case R.id.avatar:
                    // The avatar tag holds the item's userId, not a position.
                    int userId = (int) v.getTag();
                    ActivityUserCenter.start(getActivity(), userId, 0);
                    break;
            }
        }
    }

    private class ReplyLinkListener implements ReplyTextParser.ReplyClickListener {
        @Override
        public void onReplyClick(View widget, int replyId, String refText) {
            // Called by textParser for a link inside parsed text; the reply id and referenced text
            // are passed on unchanged.
            RecordManager.openWithReferBundle(getActivity(), replyId, refText, 48, "", "", 0);
        }
    }

    /**
     * Finds every row view once and attaches the shared click listener to the container and the
     * avatar, so binding only has to set contents and tags.
     */
    private class ReplyViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public ImageView avatar;
        public TextView nicknameView;
        public TextView timeView;
        public TextView floorView;
        public TextView contentView;
        public View quoteDivider;
        public TextView badgeView;
        public CommentThumbGridLayout picsGrid;
        public TextView ownerNameView;
        public TextView ownerCourseView;
        public TextView replyCountView;
        public TextView replyContentView;
        public TextView titleView;
        public CommentThumbGridLayout replyPicsGrid;
        public SimpleDraweeView coverImage;

        public ReplyViewHolder(View v) {
            super(v);

            container = v.findViewById(2131296978);
            container.setOnClickListener(clickListener);
            avatar = v.findViewById(R.id.avatar);
            avatar.setOnClickListener(clickListener);
            nicknameView = v.findViewById(R.id.nickname);
            timeView = v.findViewById(R.id.time);
            floorView = v.findViewById(R.id.floor);
            contentView = v.findViewById(R.id.content);
            // Installed on the two text views that receive textParser output, contentView and
            // replyContentView.
            SpanClickMovement.install(contentView);
            quoteDivider = v.findViewById(R.id.quoteDivider);
            badgeView = v.findViewById(R.id.topicTab);
            picsGrid = v.findViewById(R.id.pics);
            ownerNameView = v.findViewById(R.id.owerName);
            ownerCourseView = v.findViewById(R.id.owerCourse);
            replyCountView = v.findViewById(R.id.replyCount);
            replyContentView = v.findViewById(R.id.replyContent);
            SpanClickMovement.install(replyContentView);
            titleView = v.findViewById(R.id.title);
            replyPicsGrid = v.findViewById(R.id.replyPics);
            coverImage = v.findViewById(R.id.cover);
        }
    }

    /**
     * Flat row model built in onDataLoaded. The top fields come from the user's own comment, and
     * the reply fields come from the reply or topic it answers.
     */
    private class ReplyItem {
        public int id;
        public int floor;
        public int userId;
        public int targetId;
        public String nickname;
        public String avatarUrl;
        public String timeText;
        public CharSequence contentText;
        public String titleText;
        public String quoteText;
        public int badgeType;
        public String badgeText;
        public String[] pics;
        public String coverUrl;

        /**
         * Reply rows hold the reply's replyId here, while topic rows always hold 0, which the
         * adapter shows with a separate string.
         */
        public int replyCount;
        public String ownerName;
        /**
         * Filled from the replied-to item's timeText.
         */
        public String ownerCourse;
        public CharSequence replyContent;
        public String[] replyPics;
    }

    private class ReplyAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View itemView = inflater.inflate(2131493216, viewGroup, false);
            return new ReplyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
            ReplyViewHolder holder = (ReplyViewHolder) vh;
            ReplyItem item = items.get(position);

            // Tags are reset on every bind because rows are recycled, and the click listener reads
            // them back.
            holder.container.setTag(position);
            if (TextUtils.isEmpty(item.avatarUrl)) {
                // An empty URL clears the image, so a recycled row does not keep the previous
                // user's avatar.
                holder.avatar.setImageURI(null);
            } else {
                holder.avatar.setImageURI(Uri.parse(item.avatarUrl));
            }
            holder.avatar.setTag(item.userId);
            holder.nicknameView.setText(item.nickname);
            holder.timeView.setText(item.timeText);
            holder.floorView.setText(getString(2131689874, item.floor));

            // The content line is a fixed prefix, parsed from HTML in a string resource, followed
            // by the parsed comment text.
            Spanned s = Html.fromHtml(getString(2131690808));
            SpannableStringBuilder spb = new SpannableStringBuilder();
            spb.append(s);
            spb.append(item.contentText);
            holder.contentView.setText(spb);

            // Each optional part sets its visibility in both branches, since a recycled row may
            // still carry the state of an earlier item.
            holder.quoteDivider.setVisibility(TextUtils.isEmpty(item.quoteText) ? View.GONE : View.VISIBLE);

            // The badge appears only for badgeType 1 with non-empty text; any other type hides it.
            if (!TextUtils.isEmpty(item.badgeText) && item.badgeType == 1) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(item.badgeText);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }

            //带图片评论
            if (item.pics != null && item.pics.length != 0) {
                holder.picsGrid.setVisibility(View.VISIBLE);
                holder.picsGrid.setPics(item.pics);
            } else {
                holder.picsGrid.setVisibility(View.GONE);
            }

            //已回复
            holder.ownerNameView.setText(item.ownerName);
            holder.ownerCourseView.setText(item.ownerCourse);
            int replyCount = item.replyCount;
            // A count of 0, which every topic row has, shows a separate string instead of a
            // number.
            if (replyCount == 0) {
                holder.replyCountView.setText(getString(2131691016));
            } else {
                // Uses the same format resource as the floor label.
                holder.replyCountView.setText(getString(2131689874, replyCount));
            }

            holder.replyContentView.setText(item.replyContent);

            if (TextUtils.isEmpty(item.titleText)) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(item.titleText);
            }

            //带图片评论
            if (item.replyPics != null && item.replyPics.length != 0) {
                holder.replyPicsGrid.setVisibility(View.VISIBLE);
                holder.replyPicsGrid.setPics(item.replyPics);
            } else {
                holder.replyPicsGrid.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(item.coverUrl)) {
                // INVISIBLE rather than GONE keeps the cover's space in the row when there is no
                // image.
                holder.coverImage.setVisibility(View.INVISIBLE);
            } else {
                holder.coverImage.setVisibility(View.VISIBLE);
                ImageLoader.playAnimatedImage(holder.coverImage, item.coverUrl);
            }
        }
    }

    @Override
    protected int getPreloadThreshold() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder<Comment[]> vh, boolean refresh) {
        // Skips a missing holder or a nonzero return code and leaves items unchanged.
        if (vh == null || vh.index != 0)
            return;

        if (vh.value != null) {
            for (Comment i : vh.value) {
                // One comment can yield two rows, one for its reply and one for its topic; a
                // comment with neither adds nothing.
                if (i.reply != null) {
                    ReplyItem ri = new ReplyItem();
                    ri.id = i.parentId;
                    ri.floor = i.disId;
                    ri.userId = i.userId;
                    ri.targetId = i.mid;
                    ri.nickname = i.name;
                    ri.avatarUrl = i.head;
                    ri.timeText = i.timeText;
                    ri.contentText = textParser.parse(i.text);
                    ri.titleText = i.title;
                    ri.quoteText = i.extra;
                    ri.badgeType = i.type;
                    ri.badgeText = i.label;
                    ri.pics = i.thumbnails;
                    ri.coverUrl = i.imageUrl;

                    ReplyComment rc = i.reply;
                    // The reply's replyId is stored as the count shown in the row.
                    ri.replyCount = rc.replyId;
                    ri.ownerName = rc.name;
                    ri.ownerCourse = rc.timeText;
                    ri.replyContent = textParser.parse(rc.text);
                    ri.replyPics = i.reply.thumbnails;

                    items.add(ri);
                }

                if (i.topic != null) {
                    ReplyItem ri = new ReplyItem();
                    ri.id = i.parentId;
                    ri.floor = i.disId;
                    ri.userId = i.userId;
                    ri.targetId = i.mid;
                    ri.nickname = i.name;
                    ri.avatarUrl = i.head;
                    ri.timeText = i.timeText;
                    ri.contentText = textParser.parse(i.text);
                    ri.titleText = i.title;
                    ri.quoteText = i.extra;
                    ri.badgeType = i.type;
                    ri.badgeText = i.label;
                    ri.pics = i.thumbnails;
                    ri.coverUrl = i.imageUrl;

                    // Topic rows get no count, so the adapter shows its zero-count text.
                    ri.replyCount = 0;
                    TopicComment rc = i.topic;
                    int topicUserId = rc.userId;
                    ri.ownerName = rc.name;
                    ri.ownerCourse = rc.timeText;
                    ri.replyContent = textParser.parse(rc.text);
                    ri.replyPics = i.topic.thumbnails;

                    items.add(ri);
                }
            }

            // Reached only when a page brought comments; this method only appends to items.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected ValueHolder<Comment[]> fetchPage(int page) {
        CommentListResponse resp = null;

        MangaApi hr = new MangaApi();

        try {
            JSONObject jo = new JSONObject();
            // The request carries the handler name, the user id, start set to the page argument,
            // 36 comments per page and version 2.
            jo.put("f", "func_discuss");
            jo.put("handle", "getmyreply");
            jo.put("uid", uid);
            jo.put("start", page);
            jo.put("count", 36);
            jo.put("ver", 2);

            String str = jo.toString();
            String resultString = hr.postToServer(str);

            // An empty reply string leaves resp null, so the returned holder carries only default
            // values.
            if (!resultString.equals(""))
                resp = CommentListResponse.parse(resultString);
        } catch (JSONException e) {
            // no request is sent; an empty holder is returned
        }

        ValueHolder<Comment[]> vh = new ValueHolder<>();

        // Maps retCode to index, hasNext to checked, and the comment array and its length to value
        // and state.
        if (resp != null) {
            vh.index = resp.retCode;
            vh.checked = resp.hasNext;
            if (resp.comments != null) {
                vh.value = resp.comments;
                vh.state = resp.comments.length;

            }
        }
        return vh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read once here and reused for every request this fragment sends.
        uid = UserManager.getInstance().getUser().getUid();
        // Set here so that links in text parsed later call ReplyLinkListener.
        textParser.setListener(new ReplyLinkListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ReplyAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Applies top padding from a dimension resource and turns off clipping to padding, so rows
        // scroll through the padded strip instead of being cut at it.
        int padding = (int) getResources().getDimension(2131165488);
        recyclerView.setPadding(0, padding, 0, 0);
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
    }
}
