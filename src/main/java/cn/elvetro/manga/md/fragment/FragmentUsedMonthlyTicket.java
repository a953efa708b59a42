/*
 * Shows the user's used monthly tickets as a list with one row per ticket id and use date, each
 * row with a count. fetchPage calls getMonthlyTickets with type 1 and posts a feedback dialog to
 * the UI thread. It packs the reply into a ValueHolder: index holds the ret code, state the event
 * count and value the EventInfo array. onDataLoaded merges those events into items, and
 * TicketAdapter draws items.
 */
package cn.elvetro.manga.md.fragment;

import cn.elvetro.manga.md.model.item.EventInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support2.FileUtil;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.ArrayResult;
import cn.elvetro.manga.md.model.ValueHolder;

import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentUsedMonthlyTicket extends FragmentRecyclerView {
    public static final String TAG = FragmentUsedMonthlyTicket.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    private TicketAdapter adapter;

    /**
     * Grouped rows, keyed by masterId and useDate; each onDataLoaded call merges into it.
     */
    private List<TicketItem> items = new ArrayList<>();

    @Override
    protected int getPreloadThreshold() {
        // Position of the last row on screen, or -1 when no row is visible.
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder model, boolean noMoreData) {
        // index carries the server ret code, so only ret 0 with a non-null event array changes the
        // list.
        if (model != null && model.index == 0 && model.value != null) {
            EventInfo[] eventInfos = (EventInfo[]) model.value;
            for (EventInfo eventInfo : eventInfos) {
                boolean insert = false;
                for (TicketItem ticket : items) {
                    // Grouping example: three events with masterId 7 on one date and one on
                    // another date give two rows, with counts 3 and 1.
                    if (ticket.ticketId == eventInfo.masterId && ticket.subtitle.equals(eventInfo.useDate)) {
                        ticket.count += 1;

                        insert = true;
                        break;
                    }
                }

                if (!insert) {
                    TicketItem ticketItem = new TicketItem();
                    ticketItem.ticketId = eventInfo.masterId;
                    ticketItem.title = eventInfo.eventName;
                    ticketItem.subtitle = eventInfo.useDate;
                    // count starts at 0, so a new row begins at 1.
                    ticketItem.count += 1;

                    items.add(ticketItem);
                }
            }
            // The whole list is redrawn because a merge can change existing rows as well as add
            // new ones.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected ValueHolder fetchPage(int pagerIndex) {
        int userId = UserManager.getInstance().getUser().getUserId();
        String userKey = UserManager.getInstance().getUser().getUserKey();
        MangaApi api = new MangaApi();
        // The third argument is the ticket type, not a page: 1 asks for the used tickets.
        ArrayResult arrayResult = api.getMonthlyTickets(userId, userKey, 1);
        if (arrayResult != null) {
            int retCode = arrayResult.retCode;
            String msg = arrayResult.msg;
            // The dialog is posted to the UI thread and skipped when the fragment has no activity.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.showFeedbackDialog(activity, retCode, msg);
                    }
                });
            }

            // When items is null, state and value keep their defaults, and onDataLoaded then
            // ignores the holder.
            ValueHolder valueHolder = new ValueHolder();
            valueHolder.index = retCode;
            valueHolder.checked = false;
            EventInfo[] eventInfos = arrayResult.items;
            if (eventInfos != null) {
                valueHolder.state = eventInfos.length;
                valueHolder.value = eventInfos;
            }
            return valueHolder;
        }
        // A null reply from the API gives a null holder.
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new TicketAdapter();
        recyclerView.setAdapter(adapter);

        layoutManager =  new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Top padding equal to the nav bar height, with clipToPadding off, starts the first row
        // below the bar while rows can still scroll under it.
        int paddingTop = (int) getResources().getDimension(R.dimen.common_nav_height);
        recyclerView.setPadding(0, paddingTop, 0, 0);
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.colorSecondary));
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        public View divider;
        public TextView nameText;
        public TextView countText;
        public TextView descText;

        public ItemHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.line);
            nameText = itemView.findViewById(R.id.name);
            countText = itemView.findViewById(R.id.page);
            descText = itemView.findViewById(R.id.desc);
        }
    }

    private class TicketAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Every row except the first draws a divider above it.
            itemHolder.divider.setVisibility(position != 0 ? View.VISIBLE : View.GONE);

            TicketItem ticket = items.get(position);
            itemHolder.nameText.setText(ticket.title);
            // For example, a count of 3 is formatted into used_with_count.
            itemHolder.countText.setText(getString(R.string.used_with_count, ticket.count));
            itemHolder.descText.setText(ticket.subtitle);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_record, parent, false));
        }
    }

    /**
     * One grouped row: title is the event name, subtitle the use date and count the number of
     * merged events.
     */
    private class TicketItem {
        public int ticketId;
        public String title;
        public String subtitle;
        public int count;
    }
}
