/*
 * Shows the user's monthly tickets grouped by date range in a RecyclerView. fetchPage ignores the
 * page index, requests the tickets from MangaApi with the user's id and key, posts a feedback
 * dialog for the result code and message, and returns a ValueHolder whose index carries that code.
 * onDataLoaded accepts only holders with index 0 and merges each EventInfo into the shared tickets
 * list. The adapter renders each range's count, and a date line whose text and colours depend on
 * whether today falls inside the range.
 */
package cn.elvetro.manga.md.fragment;

import cn.elvetro.manga.md.model.item.EventInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support2.FileUtil;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.ArrayResult;
import cn.elvetro.manga.md.model.ValueHolder;

import com.handmark.pulltorefresh.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentMonthlyTicket extends FragmentRecyclerView{
    public static final String TAG = FragmentMonthlyTicket.class.getSimpleName();
    private TicketAdapter ticketAdapter;
    private List<TicketRange> tickets = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    @Override
    protected int getPreloadThreshold() {
        // The threshold is the last visible row, which depends on onViewCreated having set
        // layoutManager.
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder holder, boolean isLastPage) {
        if (holder == null)
            return;
        // index holds the result code set in fetchPage, so any other code adds no rows.
        if (holder.index != 0)
            return;

        EventInfo[] value = (EventInfo[]) holder.value;
        if (value == null)
            return;

        // Each item either increments the count of an existing range (start compared with equals,
        // end with endsWith) or appends a new range; e.g. three items with the same start and end
        // make one row showing 3.
        for (EventInfo item : value) {
            boolean hasAdded = false;
            for (TicketRange range : tickets) {
                if (range.startDate.equals(item.startTime)
                        && range.endDate.endsWith(item.endTime)) {
                    range.count++;
                    hasAdded = true;
                    break;
                }
            }
            if (!hasAdded) {
                TicketRange range = new TicketRange();
                range.startDate = item.startTime;
                range.endDate = item.endTime;
                // count starts at the int default 0, so a new range begins at 1.
                range.count++;
                tickets.add(range);
            }
        }
        ticketAdapter.notifyDataSetChanged();
    }

    @Override
    protected ValueHolder fetchPage(int pageIndex) {
        int userId = UserManager.getInstance().getUser().getUserId();
        String token = UserManager.getInstance().getUser().getUserKey();
        MangaApi api = new MangaApi();
        // The page index is not passed on; 0 is always requested.
        ArrayResult result =  api.getMonthlyTickets(userId, token, 0);
        if (result == null)
            return null;

        final int retCode = result.retCode;
        final String msg = result.msg;
        // The dialog must be shown on the UI thread, so it is posted there, and it is skipped when
        // the fragment has no activity.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.showFeedbackDialog(activity, retCode, msg);
                }
            });
        }

        ValueHolder holder = new ValueHolder();
        // state records the item count. value stays null when the result has no items, and
        // onDataLoaded then returns without changes.
        holder.index = retCode;
        holder.checked = false;

        if (result.items != null) {
            holder.state = result.items.length;
            holder.value = result.items;
        }
        return holder;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ticketAdapter = new TicketAdapter();
        recyclerView.setAdapter(ticketAdapter);
        // The dimension is applied as equal top and bottom padding on the list.
        int padding = (int) getResources().getDimension(2131165488);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPadding(0, padding, 0, padding);

        recyclerView.setBackgroundColor(getResources().getColor(2131099691));
    }

    private class TicketViewHolder extends RecyclerView.ViewHolder {

        public TextView countText;
        public TextView dateText;

        public TicketViewHolder(@NonNull View view) {
            super(view);

            // countText is bound to month_ticket_end_date and dateText to month_ticket_title.
            countText = (TextView)view.findViewById(R.id.month_ticket_end_date);
            dateText = (TextView)view.findViewById(R.id.month_ticket_title);

        }
    }

    /**
     * One row of the list: date strings expected as yyyy-MM-dd by the adapter, and how many items
     * share them.
     */
    private class TicketRange {
        public String startDate;
        public String endDate;
        public int count;
    }

    private  class TicketAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return tickets.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            TicketViewHolder holder = (TicketViewHolder)viewHolder;

            // Today is rebuilt as a midnight Date from the calendar fields, so comparing it with
            // the parsed dates works per day and includes both ends of the range. Inside the
            // range, the end date is shown as "MM月dd日" in one colour pair; outside, the start date
            // is shown, with the year added only when it differs from the current year. If either
            // date fails to parse, both raw strings are shown instead.
            TicketRange range = tickets.get(position);
            holder.countText.setText(String.valueOf(range.count));
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date startTime = format.parse(range.startDate);
                Date endTime = format.parse(range.endDate);
                Calendar now = Calendar.getInstance();
                Date ticksTimeEx = new Date(now.get(Calendar.YEAR) - 1900, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                if (ticksTimeEx.compareTo(startTime) >= 0 && ticksTimeEx.compareTo(endTime) <= 0) {
                    format = new SimpleDateFormat("MM月dd日");
                    holder.dateText.setText(getString(2131690437, format.format(endTime)));
                    holder.dateText.setTextColor(getResources().getColor(2131099941));
                    holder.countText.setTextColor(getResources().getColor(2131099937));
                } else {
                    format = new SimpleDateFormat("yyyy");
                    SimpleDateFormat timeFormat;
                    if (format.format(ticksTimeEx).equals(format.format(startTime))) {
                        timeFormat = new SimpleDateFormat("MM月dd日");
                    }else {
                        timeFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    }

                    holder.dateText.setText(getString(2131690436, timeFormat.format(startTime)));
                    holder.dateText.setTextColor(getResources().getColor(2131099937));
                    holder.countText.setTextColor(getResources().getColor(R.color.text_title));
                }
            } catch (ParseException e) {
                holder.dateText.setText(getString(2131689696, range.startDate, range.endDate));
                holder.dateText.setTextColor(getResources().getColor(2131099941));
                holder.countText.setTextColor(getResources().getColor(2131099937));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated against the parent without attaching, so RecyclerView can add them
            // itself.
            return new TicketViewHolder(LayoutInflater.from(getContext()).inflate(2131493215, parent, false));
        }
    }
}
