/*
 * Shows the manga list for one related tag in a screen of its own. A caller opens it through
 * start, which puts the tag into the Intent under the key "tag". onCreate reads that tag before it
 * builds the toolbar and the title, because both need it. It then hands the tag to a
 * FragmentRelatedTagManga placed in the container view. The fragment reports loads back through
 * the TagMangaLoadListener callback, and analytics is told about each pause and resume.
 */
package cn.elvetro.manga.md.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.elvetro.manga.logic.Analytics;
import cn.elvetro.manga.md.fragment.FragmentRelatedTagManga;
import cn.elvetro.manga.md.model.related.RelatedMangaItem;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import cn.elvetro.manga.ui.R;

/**
 * 相关标签的漫画列表
 */
public class ActivityRelatedTagManga extends BukaTranslucentFragmentActivity implements FragmentRelatedTagManga.TagMangaLoadListener {
    private Toolbar toolbar;
    private String tag;

    /**
     * Use this to open the screen, because readTag looks for the tag under exactly this "tag" key.
     */
    public static void start(Context context, String tag) {
        Intent intent = new Intent(context, ActivityRelatedTagManga.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }


    /**
     * Must run after readTag, because the title text comes from the tag field.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon closes this screen instead of going up to a parent screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(tag);
    }

    /**
     * finish() only asks for the activity to close, so onCreate keeps going. With an empty or null
     * tag, initViews and the fragment transaction still run.
     */
    private void readTag() {
        Bundle bundle = getIntent().getExtras();
        tag = bundle.getString("tag");
        if (TextUtils.isEmpty(tag)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_related_tag_manga);

        readTag();
        initViews();

        // The fragment is added only on a fresh create; after a restore the fragment manager re-creates it.
        if (savedInstanceState == null) {
            // The same tag is passed to the fragment, so readTag must have set it before this
            // point.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FragmentRelatedTagManga.newInstance(tag, 52, ""))
                    .commit();
        }
    }


    @Override
    protected void onPause() {
        // Analytics is told before the superclass handles the pause.
        Analytics.onPause(this);
        super.onPause();
    }


    @Override
    protected void onResume() {
        // Analytics is told before the superclass handles the resume.
        Analytics.onResume(this);
        super.onResume();
    }

    /**
     * Gets the fragment's load results and does nothing with them.
     */
    @Override
    public void onTagMangaLoaded(FragmentRelatedTagManga fragment, int notifyCount, RelatedMangaItem lastItem) {

    }
}
