/*
 * Opens a screen that lists more recommendations, using values from the launching intent's extras:
 * a tag id, a title, a referrer and a referrer parameter. When the title is non-empty it is shown
 * in the toolbar, and the toolbar's navigation button closes the screen. A list fragment is then
 * added to the content area with those values and swipe-to-refresh turned on. The fragment is
 * added only if none with its tag exists yet.
 */
package cn.elvetro.manga.download.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.R;

import cn.elvetro.manga.md.fragment.recommend.FragmentRecommendMore;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import ui.ActivityLauncher;

public class ActivityRecommendMore extends BukaTranslucentFragmentActivity
{
    public static final int DEFAULT_INT = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492959);
        
        Bundle arguments = getIntent().getExtras();
        String title = null;
        int tagsId = 0;
        // Without extras, the fragment still gets arguments: 0 for sid and refer, and null for
        // refer_param.
        int from = 0;
        String opt = null;
        if (arguments != null) 
        {
        	tagsId = arguments.getInt("sid");
        	title = arguments.getString("title");
        	from = arguments.getInt("refer");
        	opt = arguments.getString("refer_param");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(!TextUtils.isEmpty(title))
        {
        	TextView titleTv = (TextView)findViewById(R.id.title);
        	titleTv.setText(title);
        }
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change, the fragment manager restores the fragment under this tag
        // by itself. Looking it up first stops a second copy being stacked on the restored one.
        if (fm.findFragmentByTag(FragmentRecommendMore.TAG) == null) 
        {
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        	String tag = FragmentRecommendMore.TAG;
        	// The fragment gets the same keys the activity read, so it sees the sid, refer and
        	// refer_param it was launched with.
        	Bundle bundle = ActivityLauncher.bundleOf("sid", tagsId, "refer", from);
        	bundle.putString("refer_param", opt);
        	bundle.putBoolean("swipe_to_refresh", true);
        	Fragment fragment = new FragmentRecommendMore();
            fragment.setArguments(bundle);
            ft.add(R.id.content, fragment, tag).commit();
        }
    }

}
