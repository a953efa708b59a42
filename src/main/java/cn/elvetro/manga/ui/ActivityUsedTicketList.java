/*
 * Shows the logged-in user's used tickets in a paged network list. onCreate checks the login state
 * and the uid and user key extras, then gives those values to the list and asks for the first
 * page. The activity receives the list's state callbacks, but only onLoadSuccess acts on them,
 * showing or hiding the empty text. The return button finishes the activity.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivityUsedTicketList extends BukaTranslucentActivity implements View.OnClickListener, ViewNetListBase.ListStateListener {
    private ViewUsedTicketList ticketList;

    private TextView emptyView;

    private int uid;

    private String userKey;

    @Override
    public void onEmpty() {
    }

    /**
     * Shows the empty text when no tickets have loaded and hides it otherwise. The null checks
     * make this a no-op if emptyView has not been found yet or if the list has already been
     * released.
     */
    @Override
    public void onLoadSuccess() {
        if (ticketList != null && emptyView != null) {
            if (ticketList.getTickets().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_ticket_list);

        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
        }

        uid = getIntent().getIntExtra("key_uid", 0);
        userKey = getIntent().getStringExtra("key_user_key");

        // A uid of 0, or a key that is null or empty, stops setup before any view is wired.
        if (uid == 0 || TextUtils.isEmpty(userKey)) {
            finish();
            return;
        }

        View v = findViewById(R.id.btn_return);
        v.setOnClickListener(this);

        ticketList = (ViewUsedTicketList)findViewById(R.id.lv_ticket_list);
        // User credentials and the listener are set before initListView and loadNextPage so the
        // first request carries them.
        ticketList.setTicketParams(uid, userKey);
        ticketList.setIViewNetListItemListener(this);
        ticketList.initListView(null);
        ticketList.loadNextPage();
        emptyView = (TextView)findViewById(R.id.tv_empty);

        StatsTracker.getInstance().register((Context) this);
    }

    /**
     * Releases the list after the superclass teardown and clears the field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ticketList != null) {
            ticketList.release();
            ticketList = null;
        }

        StatsTracker.getInstance().unregister();
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatsTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatsTracker.onResume(this);
    }
}
