/*
 * Opens the article center screen: on creation it sets the layout, posts a sticky OneShot(false)
 * event on the default EventBus, and makes the toolbar's navigation button finish the activity.
 */
package cn.elvetro.manga.download.activity;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cn.elvetro.manga.md.model.values.OneShot;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import ui.ActivityLauncher;

public class ActivityArticleCenter extends BukaTranslucentFragmentActivity {

    public static void start(Context context) {
        ActivityLauncher.startActivity(context, ActivityArticleCenter.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_center);

        // Posted as sticky, so subscribers that register after this point still receive the latest
        // event.
        EventBus.getDefault().postSticky(new OneShot(false));

        // 导航栏返回
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
