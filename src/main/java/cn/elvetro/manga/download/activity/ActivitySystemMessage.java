/*
 * Hosts the system message list as a single fragment under a toolbar. The fragment is created with
 * its arguments only when no fragment with its tag exists, so a recreated activity reuses the
 * restored one instead of adding a second. Each time the activity is destroyed, including
 * recreation, every system message is marked read and the badge count is refreshed.
 */
package cn.elvetro.manga.download.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.R;

import cn.elvetro.manga.md.db.sys_msg.SystemMessageManager;
import cn.elvetro.manga.md.fragment.FragmentSystemMessage;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

import app.badge.BadgeCounter;

public class ActivitySystemMessage extends BukaTranslucentActivity {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492970);

        Toolbar toolbar = findViewById(2131297743);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new SystemMessageBackListener(this));
        // Clears the action bar title so that only the layout's own title view shows text.
        setTitle("");
        TextView title = findViewById(R.id.title);
        title.setText(2131690940);

        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = FragmentSystemMessage.TAG;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            // Fragment arguments: no swipe-to-refresh, loading type 2, and both the error box and
            // the empty view shown, with the given empty text.
            bundle.putBoolean("swipe_to_refresh", false);
            bundle.putInt("loading_type", 2);
            bundle.putBoolean("show_error_box", true);
            bundle.putBoolean("show_empty_view", true);
            bundle.putString("empty_text", getString(2131690941));

            fragment = new FragmentSystemMessage();
            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets the add go through even after state has been saved; the
            // fragment may then be missing after a restore.
            getSupportFragmentManager().beginTransaction().add(2131296579, fragment, tag).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Marks messages read before refreshing the badge, so the refreshed count reflects the
        // messages just cleared.
        new SystemMessageManager().markAllRead();
        BadgeCounter.getInstance().refreshSystemMessages();
    }
}
