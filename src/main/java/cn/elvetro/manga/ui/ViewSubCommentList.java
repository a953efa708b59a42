/*
 * Shows one comment thread as a list: the topic comment is drawn at position 0 with a header
 * layout, and its replies follow with a reply layout. requestPage fetches up to 50 items for
 * parentCid in the chosen order. parseResponse copies paging state from the result, builds each
 * item's display text, skips items whose disId is already listed and refreshes the adapter. Row
 * clicks and long clicks read the row index from a view tag to start a reply, open a user page, or
 * show a copy, delete or report menu. The sort button flips the order, saves it and reloads.
 * parentCid should be set before the first request, because requests, reply markers and the delete
 * guard all use it.
 */
package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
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

import app.support.ImageLoader;
import app.support2.DeleteDiscussTask;
import app.support2.ReplyTextParser;
import app.support2.ScreenUtil;
import app.support2.SpanClickMovement;
import app.util.BukaUtils;

import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ChapterListResult3;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.widget.CommentLikeLayout;
import cn.elvetro.manga.md.widget.CommentPictureListLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewSubCommentList extends ViewNetListBase implements ReplyTextParser.ReplyClickListener {

    /**
     * User id of the thread's author; rows whose userId matches get the author tag. While it stays
     * 0, no row shows the tag.
     */
    private int upUid = 0;

    /**
     * Id of the topic comment whose replies are listed. It is sent with each page request, built
     * into reply markers and compared with disId to protect the topic from deletion.
     */
    int parentCid = 0;

    /**
     * Rows in display order, with the topic at index 0 and replies after it; the adapter, menus
     * and click handlers all index into this list.
     */
    private ArrayList<CommentItem> comments = new ArrayList<>();

    /**
     * Has no methods. replyToComment casts the stored callback to ActivitySubComment, so the
     * object passed in must be of that type.
     */
    public interface CommentCallback{

    }

    /**
     * Binds a reply row. The row and avatar use the shared click listener, and the row also opens
     * the long-press menu.
     */
    class ReplyCommentHolder extends CommentHolder{
        public ReplyCommentHolder(View view){
            container = (ViewGroup)view.findViewById(R.id.item_layout);
            container.setOnClickListener(clickListener);
            container.setOnLongClickListener(longClickListener);
            nameView = (TextView)view.findViewById(R.id.name);
            timeView = (TextView)view.findViewById(butterknife.R.id.time);
            floorView = (TextView)view.findViewById(R.id.floor);
            contentView = (TextView)view.findViewById(R.id.content);
            // Installs span click handling on the content, whose text carries spans from the
            // parser set up in initListView.
            SpanClickMovement.install(contentView);
            versionView = view.findViewById(R.id.version_box);
            authorTag = view.findViewById(R.id.author_tag);
            avatarView = (SimpleDraweeView)view.findViewById(R.id.user_avatar);
            avatarView.setOnClickListener(clickListener);
            vipView = (TextView)view.findViewById(R.id.vip_name);
            picturesLayout = view.findViewById(R.id.picture_list);
            divider = view.findViewById(R.id.diver_line);
            vipPendantView = (SimpleDraweeView)view.findViewById(R.id.sdv_vip_pendant);
        }

        ViewGroup container;
        TextView nameView;
        TextView timeView;
        TextView floorView;
        TextView contentView;
        View versionView;
        View authorTag;
        SimpleDraweeView avatarView;
        TextView vipView;
        CommentPictureListLayout picturesLayout;
        View divider;
        SimpleDraweeView vipPendantView;

        /**
         * Fills the row from one comment. position is stored as the container's index tag for the
         * click handlers and decides whether the divider shows.
         */
        public void bind(CommentItem commentItem, int position){
            container.setTag(R.id.index, position);
            nameView.setText(commentItem.name);
            versionView.setVisibility(TextUtils.isEmpty(commentItem.version)?View.GONE:View.VISIBLE);
            timeView.setText(commentItem.timeText);
            // The floor label shows disId, the same number onReplyClick and CommentDeleteListener
            // compare against.
            floorView.setText(getContext().getString(R.string.cmt_floor_format, commentItem.disId));
            contentView.setText(commentItem.displayText);
            authorTag.setVisibility(upUid!=0&&upUid==commentItem.userId?View.VISIBLE:View.GONE);
            // The plain tag holds disId; the uid tag is what the avatar click reads to open the
            // user's page.
            avatarView.setTag(commentItem.disId);
            avatarView.setTag(R.id.uid, commentItem.userId);
            // Avatar clicks are off for userId 0, matching the NONE check in the click handler.
            avatarView.setEnabled(commentItem.userId != 0);
            // Without a head URL the image is cleared, so a recycled row does not keep the
            // previous user's avatar.
            if(TextUtils.isEmpty(commentItem.headUrl))
                avatarView.setImageURI((String)null);
            else{
                ImageLoader.playAnimatedImage(avatarView, commentItem.headUrl);
            }

            // The VIP name shows only when an actor name exists and vipStatus is exactly 1.
            if(!TextUtils.isEmpty(commentItem.actorName) && commentItem.vipStatus==1){
                vipView.setVisibility(View.VISIBLE);
                vipView.setText(commentItem.actorName);
            }
            else{
                vipView.setVisibility(View.GONE);
            }
            if (commentItem.images == null || commentItem.images.length == 0){
                picturesLayout.setVisibility(View.GONE);
            }else{
                picturesLayout.setVisibility(View.VISIBLE);
                picturesLayout.setPics(commentItem.images);
            }
            // Only the last row hides its divider; with 5 comments, that is position 4.
            divider.setVisibility(position==comments.size()-1?View.GONE:View.VISIBLE);

            // INVISIBLE rather than GONE keeps the pendant's space in the layout when there is
            // none.
            if (TextUtils.isEmpty(commentItem.vipPendant)){
                vipPendantView.setVisibility(View.INVISIBLE);
            }else{
                vipPendantView.setVisibility(View.VISIBLE);
                ImageLoader.playAnimatedImage(vipPendantView, commentItem.vipPendant);
            }
        }

    }

    /**
     * Binds the topic row at position 0. Besides the reply-row fields, it has a reply count bar, a
     * sort button, a like layout and a content margin that depends on pictures.
     */
    class HeaderCommentHolder extends CommentHolder{
        public HeaderCommentHolder(View view){
            container = (ViewGroup)view.findViewById(R.id.item_layout);
            container.setOnClickListener(clickListener);
            container.setOnLongClickListener(longClickListener);
            nameView = (TextView)view.findViewById(R.id.name);
            timeView = (TextView)view.findViewById(butterknife.R.id.time);
            contentView = (TextView)view.findViewById(R.id.content);
            SpanClickMovement.install(contentView);
            versionView = view.findViewById(R.id.version_box);
            authorTag = view.findViewById(R.id.author_tag);
            avatarView = (SimpleDraweeView)view.findViewById(R.id.user_avatar);
            avatarView.setOnClickListener(clickListener);
            vipView = (TextView)view.findViewById(R.id.vip_name);
            replyBar = (RelativeLayout)view.findViewById(R.id.reply_count_box);
            replyCountView = (TextView)view.findViewById(R.id.reply_count);
            sortButton = (TextView)view.findViewById(R.id.reply_sort);
            likeLayout = (CommentLikeLayout)view.findViewById(R.id.like_layout);
            picturesLayout = view.findViewById(R.id.picture_list);
            contentLayout = view.findViewById(R.id.content_layout);
            divider = view.findViewById(R.id.diver_line);
            vipPendantView = (SimpleDraweeView)view.findViewById(R.id.sdv_vip_pendant);
        }
        CommentLikeLayout likeLayout;
        ViewGroup container;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        View versionView;
        View authorTag;
        SimpleDraweeView avatarView;
        TextView vipView;
        CommentPictureListLayout picturesLayout;
        RelativeLayout replyBar;
        TextView replyCountView;
        TextView sortButton;
        LinearLayout contentLayout;
        View divider;
        SimpleDraweeView vipPendantView;

        public void bind(CommentItem commentItem, int position){
            container.setTag(R.id.index, position);
            nameView.setText(commentItem.name);
            versionView.setVisibility(TextUtils.isEmpty(commentItem.version)?View.GONE:View.VISIBLE);
            timeView.setText(commentItem.timeText);
            contentView.setText(commentItem.displayText);
            authorTag.setVisibility(upUid!=0&&upUid==commentItem.userId?View.VISIBLE:View.GONE);
            avatarView.setTag(commentItem.disId);
            avatarView.setTag(R.id.uid, commentItem.userId);
            avatarView.setEnabled(commentItem.userId != 0);

            if(TextUtils.isEmpty(commentItem.headUrl))
                avatarView.setImageURI((String)null);
            else{
                ImageLoader.playAnimatedImage(avatarView, commentItem.headUrl);
            }

            if(!TextUtils.isEmpty(commentItem.actorName) && commentItem.vipStatus==1){
                vipView.setVisibility(View.VISIBLE);
                vipView.setText(commentItem.actorName);
            }
            else{
                vipView.setVisibility(View.GONE);
            }

            // The reply bar is hidden while the list holds only the topic row.
            replyBar.setVisibility(comments.size()==1?View.GONE:View.VISIBLE);
            replyCountView.setText(getResources().getString(R.string.cmt_replyCount, commentItem.replyCount));
            sortButton.setOnClickListener(clickListener);
            // The label follows reverseOrder, and the click handler sets it the same way right
            // after flipping the flag.
            sortButton.setText(reverseOrder?R.string.cmt_order_default:R.string.cmt_order_reverse);
            likeLayout.setComment(commentItem);
            // The left margin is 68dp without pictures and 8dp with them; requestLayout below
            // applies the changed margin.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            if (commentItem.images == null || commentItem.images.length == 0){
                picturesLayout.setVisibility(View.GONE);
                lp.leftMargin = ScreenUtil.dpToPx(68.0F, getContext());
            }else{
                picturesLayout.setVisibility(View.VISIBLE);
                picturesLayout.setPics(commentItem.images);
                lp.leftMargin = ScreenUtil.dpToPx(8.0F, getContext());
            }
            contentLayout.requestLayout();
            divider.setVisibility(position==comments.size()-1?View.GONE:View.VISIBLE);

            if (TextUtils.isEmpty(commentItem.vipPendant)){
                vipPendantView.setVisibility(View.INVISIBLE);
            }else{
                vipPendantView.setVisibility(View.VISIBLE);
                ImageLoader.playAnimatedImage(vipPendantView, commentItem.vipPendant);
            }
        }
    }

    /**
     * Shared base, so the adapter can keep either holder in a view tag and call bind without
     * knowing the row type; this bind does nothing.
     */
    class CommentHolder{
        public void bind(CommentItem commentItem, int position){

        }
    }

    /**
     * Uses two view types, 0 for the topic at position 0 and 1 for every reply, so the list only
     * recycles a view into a row of the same layout.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position==0?0:1;
        }

        @Override
        public int getCount() {
            return comments==null?0:comments.size();
        }

        /**
         * Returns null; getView and the handlers read rows from comments directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a view and tags a holder only when there is no convertView. A recycled view
         * already carries a holder of the matching class, because the list recycles views only
         * within the same type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CommentHolder holder;
            if(convertView == null){
                int itemViewType = getItemViewType(position);
                if (itemViewType==0){
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.cmt_header_item_layout, parent, false);
                    holder = new HeaderCommentHolder(convertView);
                }else{
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.cmt_item_layout, parent, false);
                    holder = new ReplyCommentHolder(convertView);
                }
                convertView.setTag(holder);
            } else{
                holder = (CommentHolder) convertView.getTag();
            }
            holder.bind(comments.get(position), position);
            return convertView;
        }
    }


    /**
     * Zero as "no id": sent for the topic when replying, and it stops avatar clicks from opening a
     * user page.
     */
    public static final int NONE = 0;

    /**
     * Parser that turns reply markers and markup into clickable spans. It reports clicks to
     * onReplyClick and is created in initListView before any response is parsed.
     */
    private ReplyTextParser spanFormatter;

    /**
     * This field and sessionId are copied from each response in parseResponse.
     */
    public boolean hasMoreComments;
    public String sessionId;

    public ViewSubCommentList(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    /**
     * For any page other than -101, the click goes to BukaUtils.openWithReferFirst. Otherwise
     * extraParam such as "123,7" gives parentCid 123 and floor 7.
     */
    @Override
    public void onReplyClick(View textView, int page, String extraParam){
        // -101 marks a reply reference given as "parentCid,floor"
        if(page != -101){
            BukaUtils.openWithReferFirst(getContext(), page, extraParam);
        }else{
            if(!TextUtils.isEmpty(extraParam) && extraParam.contains(",")){
                String items[] = extraParam.split(",");
                // Input such as "12," splits into a single part, so nothing opens.
                if(items.length < 2) return;
                try{
                    int parentCid = Integer.parseInt(items[0]);
                    int floor = Integer.parseInt(items[1]);
                    CommentItem commentItem = null;
                    // The search starts at 1 to skip the topic row. A loaded reply is bound
                    // straight into the dialog; otherwise the dialog is asked to load it by
                    // parentCid and floor.
                    for(int i=1; i<comments.size(); i++){
                            CommentItem item = comments.get(i);
                        if(item.disId == floor){
                            commentItem = item;
                            break;
                        }
                    }
                    CommentDetailDialog dialog = new CommentDetailDialog(getContext());
                    dialog.show();
                    if(commentItem == null){
                        dialog.showComment(parentCid, floor);
                    }
                    else{
                        dialog.bindInfo(CommentItem.toTopicItem(parentCid, commentItem));
                    }
                }catch(NumberFormatException e){

                }
            }
        }
    }

    /**
     * These three fields hold paging state, copied from each response in parseResponse.
     */
    public int commentTotal = 0;
    public boolean isEnd = false;
    public String cursor = null;

    /**
     * Ignores the adapter passed in. It creates the span parser and CommentAdapter, reads the
     * saved order (reverse by default) and then gives its own adapter to the base class.
     */
    @Override
    public void initListView(BaseAdapter ad){
        spanFormatter = new ReplyTextParser();
        spanFormatter.setListener(this);
        adapter = new CommentAdapter();
        // Same key the sort button writes when it flips the order.
        reverseOrder = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("comment_reverse", true);
        super.initListView(adapter);
        int verticalPadding = (int)getResources().getDimension(R.dimen.v5dp);
        // Only top padding is set; turning off clipping lets rows draw into the padding area.
        getListView().setPadding(0, verticalPadding, 0, 0);
        getListView().setClipChildren(false);
        getListView().setClipToPadding(false);
        getListView().setDivider(null);
    }


    private CommentAdapter adapter = null;

    /**
     * Turns a ChapterListResult3 into a StatusResult and merges its items into comments. The
     * result's fields are read under other names: locked as success, free as the end flag, message
     * as the cursor, title as the session id and chapters as the comment items.
     */
    @Override
    protected StatusResult parseResponse(Object obj){
        // A null response returns null and leaves the list untouched.
        if(obj==null)
            return null;
        ChapterListResult3 res = (ChapterListResult3) obj;
        StatusResult ret = new StatusResult();
        ret.code = res.retCode;
        ret.success = res.locked;
        commentTotal = res.count;
        isEnd = res.free;
        cursor = res.message;
        hasMoreComments = res.hasMore;
        sessionId = res.title;
        // Page 0 replaces the list; any later page is appended to it.
        if(requestPage == 0) {
            comments.clear();
        }

        if(res.chapters!=null){
            for(CommentItem item: res.chapters){

                SpannableStringBuilder builder = new SpannableStringBuilder();
                // A reply to a floor gets a marker built from parentCid and replyDisId, parsed
                // into a clickable span placed before its text.
                if(item.replyDisId != 0){
                    builder.append(spanFormatter.parse(ReplyTextParser.formatReplyMarker(parentCid, item.replyDisId)));
                }
                // Only items with appVersion above 0 have their text parsed for markup; the rest
                // show it as plain text.
                if(item.appVersion > 0){
                    builder.append(spanFormatter.parse(item.text));
                }
                else{
                    builder.append(item.text);
                }
                item.displayText = builder;

                // Skips an item whose disId is already listed, so an item that shows up on two
                // pages is shown only once. Each check scans the whole list.
                boolean checkDuplicate = true;
                for (CommentItem exist : comments) {
                    if (item.disId == exist.disId) {
                        checkDuplicate = false;
                        break;
                    }
                }
                if(checkDuplicate) {
                    comments.add(item);
                }
            }
            adapter.notifyDataSetChanged();
            // total counts the items received, duplicates included, not the items added.
            ret.total = res.chapters.length;
        }
        return ret;
    }

    /**
     * Latest delete request, kept so that starting a new one or release can cancel it while it is
     * unfinished.
     */
    private DeleteDiscussTask loadTask3;
    /**
     * On success, removes the first comment whose disId equals the reported floor and refreshes
     * the list. A failure leaves the list as it is.
     */
    class CommentDeleteListener implements DeleteDiscussTask.Listener{

        @Override
        public void onSuccess(int disId, int floor, int index, String message) {
            for(Iterator<CommentItem> iterator = comments.iterator(); iterator.hasNext();){
                CommentItem item = iterator.next();
                if(item.disId == floor){
                    iterator.remove();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onFailure(int disId, int floor, int index, String message) {
        }
    }

    private CommentDeleteListener deleteListener = new CommentDeleteListener();

    /**
     * Page index of the latest request; parseResponse reads it to choose between replacing and
     * appending.
     */
    private int requestPage = 0;
    /**
     * Asks for 50 items for parentCid in the current order. The reset flag is sent only with page
     * 0.
     */
    @Override
    protected Object requestPage(int pageIndex) {
        requestPage = pageIndex;
        MangaApi api = new MangaApi();
        return api.getDiscussListByParentOrder(parentCid, pageIndex==0&&reset, pageIndex, 50, reverseOrder);

    }
    @Override
    protected void onRequestStart(Object req){

    }

    /**
     * Drops both click listeners and cancels a delete task that has not finished.
     */
    @Override
    public void release(){
        super.release();
        longClickListener = null;
        clickListener = null;

        if(loadTask3 != null && loadTask3.getStatus() != AsyncTask.Status.FINISHED){
            loadTask3.cancel(true);
        }
        loadTask3 = null;
    }

    /**
     * Returns the topic row, or null while the list is empty.
     */
    public CommentItem getCommentContent(){
        if(comments == null||comments.size() == 0){
            return null;
        }else{
            return comments.get(0);
        }
    }

    /**
     * Clears the rows and notifies the adapter before the base reset, so the list shows empty at
     * once.
     */
    @Override
    public void reset() {
        if(null != comments)
            comments.clear();
        if(null != adapter)
            adapter.notifyDataSetChanged();
        super.reset();
    }

    private CommentLongClickListener longClickListener = new CommentLongClickListener();

    class CommentLongClickListener implements View.OnLongClickListener{

        /**
         * Reads the index tag set in bind and opens the menu. Returning true consumes the long
         * press.
         */
        @Override
        public boolean onLongClick(View v) {
            int index = Integer.valueOf(v.getTag(R.id.index).toString());
            showCommentMenu(index);
            return true;
        }
    }

    /**
     * Copy is always item 0. Item 1 is delete for the user's own reply, report for anyone else's
     * comment, and left out for the user's own topic (mangaId above 0 and disId equal to
     * parentCid). An index past the end of the list shows nothing.
     */
    private void showCommentMenu(int index) {
        if(comments == null || comments.size() <=index )
            return;
        CommentItem commentItem = comments.get(index);
        String[] menuItems;
        if(UserManager.getInstance().isLoginValid() && UserManager.getInstance().getUser().getUid() == commentItem.userId){
            if(commentItem.mangaId > 0 && commentItem.disId == parentCid){
                menuItems = new String[1];
            }else {
                menuItems = new String[2];
                menuItems[1] = getContext().getString(R.string.cmt_menu_delete);
            }
        }else {
            menuItems = new String[2];
            menuItems[1] = getContext().getString(R.string.cmt_menu_report);
        }
        menuItems[0] = getContext().getString(R.string.cmt_menu_copy);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(menuItems, new SubCommentMenuClickListener(this, index, commentItem));
        builder.setCancelable(true);
        Dialog commentClickMenu = builder.create();
        commentClickMenu.setCanceledOnTouchOutside(true);
        commentClickMenu.show();
    }

    /**
     * Cancels any unfinished earlier delete, then starts a task on the thread pool for parentCid
     * and this disId; the result goes to deleteListener.
     */
    void deleteComment(CommentItem commentItem) {
        // the topic comment itself cannot be deleted here
        if(commentItem.mangaId <= 0 || commentItem.disId != parentCid) {
            if (loadTask3 != null && loadTask3.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask3.cancel(true);
            }
            loadTask3 = new DeleteDiscussTask(getContext(), parentCid, commentItem.disId);
            loadTask3.setListener(deleteListener);
            loadTask3.executeOnThreadPool(new Void[0]);
        }
    }

    /**
     * One listener for row, sort button and avatar clicks, chosen by view id.
     */
    class CommentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_layout:
                    int index = Integer.valueOf(v.getTag(R.id.index).toString());
                    replyToComment(index);
                    break;
                case R.id.reply_sort:
                    // Flips the order and saves it under comment_reverse before relabelling the
                    // button. It then sets startItemNum to 0 and calls loadNextPage to load again
                    // in the new order.
                    reverseOrder = !reverseOrder;
                    AppPrefs.getInstance().getPrefsEditor(getContext())
                            .putBoolean("comment_reverse", reverseOrder)
                            .commit();
                    ((TextView)v).setText(reverseOrder?R.string.cmt_order_default:R.string.cmt_order_reverse);
                    startItemNum = 0;
                    loadNextPage();
                    break;
                case R.id.user_avatar:
                    // The tag holds the userId stored in bind; NONE means there is no user page to
                    // open.
                    int uid = (Integer) v.getTag(R.id.uid);
                    if(uid!=NONE) {
                        Intent intent = ActivityUserCenter.createIntent(ViewSubCommentList.this.getContext(), uid);
                        ViewSubCommentList.this.getContext().startActivity(intent);
                    }
                    break;
            }
        }
    }

    private CommentClickListener clickListener = new CommentClickListener();

    /**
     * For index 0 (the topic), NONE is sent for both ids; for a reply, its disId and userId.
     * Nothing happens without a callback or with an index past the end of the list.
     */
    private void replyToComment(int index){
        if(comments!= null && comments.size() > index && commentCallback!=null){
            CommentItem commentItem = comments.get(index);
            if(index==0){
                ((ActivitySubComment)commentCallback).onCommentClicked(NONE, NONE);
            }else
                ((ActivitySubComment)commentCallback).onCommentClicked(commentItem.disId, commentItem.userId);
        }
    }

    /**
     * Starts as reverse order; initListView replaces it with the saved preference.
     */
    private boolean reverseOrder = true;

    CommentCallback commentCallback;
    /**
     * Sent to the API only with the first page's request.
     */
    private boolean reset = false;

    public void setParentCid(int parentCid) {
        this.parentCid = parentCid;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    /**
     * Sets the user id that the author tag is matched against; 0 turns the tag off.
     */
    public void setUpUid(int upUid) {
        this.upUid = upUid;
    }

    /**
     * Stores the object that receives reply clicks; it must be an ActivitySubComment.
     */
    public void setmCommentCallback(CommentCallback ac) {
        commentCallback = ac;
    }

}
