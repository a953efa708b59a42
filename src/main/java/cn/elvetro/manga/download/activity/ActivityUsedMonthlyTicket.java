/*
 * Hosts a FragmentUsedMonthlyTicket under a toolbar whose navigation button closes the activity.
 * It first looks the fragment up by tag, so a fragment restored after recreation is reused instead
 * of added a second time; only when none exists does it create one with arguments that turn off
 * swipe-to-refresh and turn on the error box and an empty view with resource text.
 */
package cn.elvetro.manga.download.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.elvetro.manga.md.fragment.FragmentUsedMonthlyTicket;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

public class ActivityUsedMonthlyTicket extends BukaTranslucentFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492975);

        Toolbar toolbar = (Toolbar) findViewById(2131297743);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        FragmentManager fragmentMgr = getSupportFragmentManager();
        String tag = FragmentUsedMonthlyTicket.TAG;
        Fragment fragment = (FragmentUsedMonthlyTicket) fragmentMgr.findFragmentByTag(tag);
        if (fragment == null) {
            Bundle fragArg = new Bundle();
            fragArg.putBoolean("swipe_to_refresh", false);
            fragArg.putInt("loading_type", 2);
            fragArg.putBoolean("show_error_box", true);
            fragArg.putBoolean("show_empty_view", true);
            fragArg.putString("empty_text", getString(2131691121));

            fragment = new FragmentUsedMonthlyTicket();
            fragment.setArguments(fragArg);
            // Added under its tag, which is what the lookup above finds on the next onCreate.
            getSupportFragmentManager().beginTransaction().add(2131296579, fragment, tag).commit();
        }
    }
}
