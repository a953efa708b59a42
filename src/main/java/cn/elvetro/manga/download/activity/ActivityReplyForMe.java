/*
 * Shows the list of replies addressed to the user. Each time the screen is created, it sets a
 * badge count to zero and makes the toolbar's navigation button close the screen. On first
 * creation only, it adds a reply list fragment with swipe-to-refresh off, loading type 2, an error
 * box and an empty view with a message.
 */
package cn.elvetro.manga.download.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.R;

import app.badge.BadgeCounter;
import cn.elvetro.manga.md.fragment.FragmentReplyForMe;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

public class ActivityReplyForMe extends BukaTranslucentFragmentActivity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492961);
        BadgeCounter.getInstance().setBookCount(this, 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation, the fragment manager restores the fragment itself. Adding only when no
        // saved state exists keeps a single copy.
        if(savedInstanceState == null)
        {
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        	String tag = FragmentReplyForMe.TAG;
        	Bundle bundle = new Bundle();
        	bundle.putBoolean("swipe_to_refresh", false);
        	bundle.putInt("loading_type", 2);
        	bundle.putBoolean("show_error_box", true);
        	bundle.putBoolean("show_empty_view", true);
        	
        	bundle.putString("empty_text", getString(2131690807));
        	Fragment fragment = new FragmentReplyForMe();
            fragment.setArguments(bundle);
            ft.add(R.id.content, fragment, FragmentReplyForMe.TAG).commit();
        }
    }

}
