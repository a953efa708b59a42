/*
 * Shows the system messages kept by SystemMessageManager as a list and lets the user open, delete
 * or clear them. fetchPage loads every stored message in one ValueHolder. onDataLoaded then copies
 * them into the shared messages list, which the adapter and each MessageHolder read by position. A
 * row's content goes through a ReplyTextParser, so spans inside it open their targets through
 * MessageCallback. The options menu and a row's long press both open dialogs, and the listeners in
 * those dialogs do the clearing or deleting. onCreate must run before rows are bound, and
 * onViewCreated must run before the preload threshold is asked for.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.md.db.sys_msg.SystemMessage;
import cn.elvetro.manga.md.db.sys_msg.SystemMessageManager;
import cn.elvetro.manga.md.model.ValueHolder;

import app.support2.ReplyTextParser;
import app.support2.SpanClickMovement;
import app.support2.ScreenUtil;
import app.stat.event.SystemNoticeEvent;
import app.util.BukaUtils;
import ui.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public class FragmentSystemMessage extends FragmentRecyclerView {
    public static final String TAG = FragmentSystemMessage.class.getSimpleName();

    private LinearLayoutManager layoutManager;

    MessageAdapter adapter;
    private ReplyTextParser formatter;

    /**
     * Shared by the adapter, the holders' click handlers and onDataLoaded, and replaced in full on
     * each load.
     */
    List<SystemMessage> messages = new ArrayList<>();

    @Override
    protected int getPreloadThreshold() {
        // Uses the last visible position as the threshold, so layoutManager from onViewCreated has
        // to exist first.
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder result, boolean isRefresh) {
        // Cleared on every load, refresh or not, because fetchPage always returns the full list.
        messages.clear();
        messages.addAll((List<SystemMessage>) result.value);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ValueHolder fetchPage(int start) {
        // start is ignored, so every call returns all stored messages in the order listByTime
        // gives them.
        SystemMessageManager manager = new SystemMessageManager();
        List<SystemMessage> items = manager.listByTime();

        ValueHolder result = new ValueHolder();
        result.index = 0;
        // state holds the message count; checked stays false, which is the slot
        // FragmentTagMangaList fills with hasNext.
        result.checked = false;
        result.state = items.size();
        result.value = items;
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before any row is bound, because onBindViewHolder parses each message's
        // content with it.
        formatter = new ReplyTextParser();
        formatter.setListener(new MessageCallback());
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(2131558400, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the delete item is handled. It returns true at once, although clearing happens
        // later, when the dialog's positive button is pressed; other ids return false.
        switch (item.getItemId()) {
            case R.id.menu_detele: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(2131689496);
                builder.setMessage(2131690931);
                builder.setNegativeButton(2131689720, null);
                builder.setPositiveButton(2131689722, new ClearMessagesListener(this));
                builder.show();
            }
            return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
        int top = ScreenUtil.dpToPx(10, getContext());
        recyclerView.setPadding(0, top, 0, 0);
    }

    private class MessageCallback implements ReplyTextParser.ReplyClickListener{

        @Override
        public void onReplyClick(View v, int type, String param) {
            // Sends the clicked span's type and param to the same opener that a row tap uses.
            RecordManager.openWithReferBundle(getContext(), type, param, 57, "", "", 0);
        }
    }
    class MessageAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View v = ActivityLauncher.inflate(parent, 2131493271, parent, false);
            return new MessageHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
            MessageHolder h = (MessageHolder) holder;
            SystemMessage message = messages.get(pos);
            h.title.setText(message.getTitle());
            // The new flag is shown only while the message is unread.
            h.newFlag.setVisibility(message.getRead() ? View.GONE : View.VISIBLE);
            h.time.setText(BukaUtils.formatTimeAgo(FragmentSystemMessage.this.getContext(), message.getTime()));

            h.content.setText(FragmentSystemMessage.this.formatter.parse(message.getContent()));
            Integer type = message.getCtrlType();
            // An empty control text falls back to a string resource.
            String ctrlText = TextUtils.isEmpty(message.getCtrlText()) ? FragmentSystemMessage.this.getResources().getString(2131689829) : message.getCtrlText();
            // A null or non-positive control type means the row has no action, so the button text
            // is empty and its height is 20dp instead of 40dp.
            h.click.setText(type == null || type <= 0 ? "" : ctrlText);
            h.click.getLayoutParams().height = ScreenUtil.dpToPx((type == null || type <= 0) ? 20 : 40, FragmentSystemMessage.this.getContext());
            // The height is changed on the existing layout params in place, so a new layout pass
            // is requested to apply it.
            h.click.requestLayout();
            // Runs on every bind, so scrolling an unread row back into view sends this event
            // again; a tap sends the same kind of event with 2 instead of 1.
            if (!message.getRead()) {
                new SystemNoticeEvent(message.getId(), 1, 2).send();
            }
        }
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        final FragmentSystemMessage outer = FragmentSystemMessage.this;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.time)
        TextView time;

        @BindView(R.id.text_content)
        TextView content;

        @BindView(R.id.click)
        TextView click;

        @BindView(R.id.new_flag)
        ImageView newFlag;


        public MessageHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Makes the spans produced by the formatter in the content text respond to taps.
            SpanClickMovement.install(content);
        }

        // Opens the message's target and reports the click for unread messages
        void onClickLayout(View view) {
            // -1 means the view no longer matches an adapter position, for example while it is
            // being removed.
            int position = recyclerView.getChildAdapterPosition(view);
            if (position != -1) {
                SystemMessage message = messages.get(position);
                // Messages without a positive control type do nothing when tapped.
                if (message.getCtrlType() != null && message.getCtrlType() > 0) {
                    RecordManager.openWithReferBundle(FragmentSystemMessage.this.getContext(), message.getCtrlType(), message.getCtrlParam(), 57, "", "", 0);
                    if (!message.getRead()) {
                        new SystemNoticeEvent(message.getId(), 2, 2).send();
                    }
                }
            }
        }

        // Shows the action list for the pressed message
        boolean onLongClickLayout(View view) {
            int position = recyclerView.getChildAdapterPosition(view);
            if (position == -1) {
                // Returning false leaves the long press unused.
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(FragmentSystemMessage.this.getContext());
            // The position is taken at press time and passed to the delete listener along with
            // this holder.
            builder.setItems(2130903057, new DeleteMessageListener(this, position));
            builder.show();
            return true;
        }
    }
}
