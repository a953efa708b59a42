/*
 * Shows the current user's article messages from the local ArticleMessageManager store in a
 * vertical RecyclerView. fetchPage ignores the page number and returns the whole list for the user
 * id captured in onCreate. onDataLoaded replaces the adapter contents, marks all of that user's
 * messages read and has BadgeCounter reload its count. Each row picks its icon and subtitle by
 * message type and count. A tap opens ActivityArticleDetail for the article id stored in the row's
 * tag.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

import app.badge.BadgeCounter;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityArticleDetail;
import cn.elvetro.manga.md.db.buka.ArticleMessage;
import cn.elvetro.manga.md.db.buka.ArticleMessageManager;
import cn.elvetro.manga.md.model.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class FragmentArticleMessage extends FragmentRecyclerView<List<ArticleMessage>> {
    public static final int INITIAL_PAGE = 0;
    private LinearLayoutManager layoutManager;
    private MessageAdapter adapter;
    private ArticleMessageManager messageDao;
    private int userId;
    /**
     * One listener is shared by every row; the article id it needs travels in the clicked view's
     * tag.
     */
    private ItemClickListener itemClickListener = new ItemClickListener();

    private class MessageViewHolder extends RecyclerView.ViewHolder {
        public View divider;
        public ImageView icon;
        public TextView title;
        public TextView subtitle;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(FragmentArticleMessage.this.itemClickListener);
            this.divider = itemView.findViewById(R.id.divider);
            this.icon = itemView.findViewById(R.id.icon);
            this.title = itemView.findViewById(R.id.title);
            this.subtitle = itemView.findViewById(R.id.subtitle);
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter {
        private List<ArticleMessage> items = new ArrayList<>();

        MessageAdapter() {
        }

        /**
         * Items are copied into the adapter's own list, so a null list simply empties it.
         */
        public void setItems(List<ArticleMessage> itemList) {
            this.items.clear();
            if (itemList != null) {
                this.items.addAll(itemList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MessageViewHolder itemHolder = (MessageViewHolder) viewHolder;
            ArticleMessage articleMessage = this.items.get(position);
            itemHolder.itemView.setTag(articleMessage.getAid());
            // The first row hides its divider, so the list starts without a top line.
            itemHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            itemHolder.title.setText(articleMessage.getTitle());
            int type = articleMessage.getType();
            int count = articleMessage.getCount();
            // Types 1 and 2 choose different icons and strings. A positive count is formatted into
            // the subtitle (count 3 gives the string with 3), and 0 or less uses a fixed string.
            // Any other type leaves the icon and subtitle as the recycled view last had them.
            if (type == 1) {
                itemHolder.icon.setImageResource(2131231198);
                itemHolder.subtitle.setText(count > 0 ? FragmentArticleMessage.this.getString(2131689652, Integer.valueOf(count)) : FragmentArticleMessage.this.getString(2131689653));
            } else if (type == 2) {
                itemHolder.icon.setImageResource(2131231202);
                itemHolder.subtitle.setText(count > 0 ? FragmentArticleMessage.this.getString(2131689650, Integer.valueOf(count)) : FragmentArticleMessage.this.getString(2131689651));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageViewHolder(FragmentArticleMessage.this.getActivity().getLayoutInflater().inflate(2131493150, parent, false));
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        ItemClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Only a clicked view with this id opens the detail screen, with its tag unboxed as
            // the article id.
            if (view.getId() == 2131296978) {
                ActivityArticleDetail.start3(FragmentArticleMessage.this.getActivity(), ((Integer) view.getTag()).intValue(), 46, "");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messageDao = new ArticleMessageManager();
        // The user id is read once here; both fetchPage and markAllRead use this stored value.
        this.userId = UserManager.getInstance().getUser().getUserId();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.adapter = new MessageAdapter();
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        int paddingTop = (int) getResources().getDimension(2131165488);
        // Top padding with clipToPadding off lets the first row start below the padding but still
        // scroll through it.
        this.recyclerView.setPadding(0, paddingTop, 0, 0);
        this.recyclerView.setClipToPadding(false);
        this.recyclerView.setClipChildren(false);
    }

    @Override
    protected int getPreloadThreshold() {
        return this.layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder<List<ArticleMessage>> holder, boolean isRefresh) {
        this.adapter.setItems(holder.value);
        // Messages are marked read as soon as they are shown, then the badge count is reloaded.
        this.messageDao.markAllRead(this.userId);
        BadgeCounter.getInstance().reloadPurchaseCount();
    }

    @Override
    protected ValueHolder<List<ArticleMessage>> fetchPage(int page) {
        List<ArticleMessage> value = this.messageDao.queryByUid(this.userId);
        ValueHolder<List<ArticleMessage>> data = new ValueHolder<>();
        // The page argument is unused: index is always 0 and state is the list size, so each fetch
        // returns the full list.
        data.index = 0;
        data.checked = false;
        data.value = value;
        data.state = value.size();
        return data;
    }
}
