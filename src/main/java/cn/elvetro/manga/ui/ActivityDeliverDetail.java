/*
 * Shows the deliver ranking list for one manga in a ViewMangaDeliverList, set up from the manga id
 * and name in the intent extras. When a user count is given, it is formatted into the toolbar
 * title. The activity also acts as the list's head listener.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import cn.elvetro.manga.logic.StatsReporter;

public class ActivityDeliverDetail extends BukaTranslucentActivity implements
        ViewMangaDeliverList.DeliverHeadListener {
    public static final int defaultResult = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deliver_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new DeliverDetailCloseListener(this));
        Bundle bundle = getIntent().getExtras();

        // getExtras is used without a null check, so callers must always pass extras.
        int deliverUserNum = bundle.getInt("key_deliver_user_num", -1);
        // -1 marks a missing count; any count of 0 or more, such as 12, is put into the
        // title_deliver_ranklist format string.
        if (deliverUserNum >= 0) {
            toolbar.setTitle(String.format(getString(R.string.title_deliver_ranklist), deliverUserNum));
        }

        int mid = bundle.getInt("key_manga_id", 0);
        String mName = bundle.getString("key_manga_name");

        ViewMangaDeliverList mangaDeliverList = (ViewMangaDeliverList) findViewById(R.id.deliver_list_view);
        if (mangaDeliverList != null) {
            mangaDeliverList.initListView(null);
            mangaDeliverList.setMid(mid);
            mangaDeliverList.setMname(mName);
            // Clears the list's padding and dividers before reset loads the data.
            mangaDeliverList.getListView().setPadding(0, 0, 0, 0);
            mangaDeliverList.getListView().setDivider(null);
            mangaDeliverList.setDeliverListHeadListener(this);
            mangaDeliverList.reset();
        }

        StatsReporter.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatsReporter.getInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
