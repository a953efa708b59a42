/*
 * Shows another user's collection by hosting FragmentUserCollection in content_frame. The toolbar
 * is titled from the "title" extra, and its navigation button closes the activity. The fragment
 * arguments carry the "uid" extra (0 when absent), the other-user-collection refer constant, an
 * empty refer parameter, swipe-to-refresh off, loading type 2, and the error box on.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.md.fragment.FragmentUserCollection;

import ui.ActivityLauncher;

public class ActivityOtherUserCollection extends BukaTranslucentFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492949);

        Intent intent = getIntent();
        int userId   = intent.getIntExtra("uid", 0);
        String userName = intent.getStringExtra("title");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(userName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fragment is added only on first creation. After re-creation, the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            int flags = FragmentUserCollection.DEFAULT_REFER;
            Bundle argsBundle = ActivityLauncher.bundleOf("uid", userId, "refer",
                    ReaderConstants.REFER_OTHER_USER_COLLECTION);
            argsBundle.putString("refer_param", "");
            argsBundle.putBoolean("swipe_to_refresh", false);
            argsBundle.putInt("loading_type", 2);
            argsBundle.putBoolean("show_error_box", true);

            Fragment fragment = new FragmentUserCollection();
            fragment.setArguments(argsBundle);
            ft.add(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    protected void onPause() {
        int state = StatsReporter.DEFAULT;
        super.onPause();
    }

    @Override
    protected void onResume() {
        int state = StatsReporter.DEFAULT;
        super.onResume();
    }

}
