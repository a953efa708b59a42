/*
 * Shows the list for one tag. start puts the tag and referral values into the intent. onCreate
 * reads them back, sets the toolbar title to the tag and adds a FragmentTagList with the tag only
 * on first creation. It then sends an ArticleTagEvent with the tag and referral values. The event
 * is sent on every onCreate, including after recreation.
 */
package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.R;

import cn.elvetro.manga.md.fragment.FragmentTagList;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

import app.stat.event.ArticleTagEvent;

public class ActivityTagList extends BukaTranslucentFragmentActivity {

    private String tag;

    /**
     * refer stays 0 and referParam stays null when the intent has no extras.
     */
    private int refer;
    private String referParam;

    public static void start(Context context, String tag, int refer, String referParam) {
        Intent intent = new Intent(context, ActivityTagList.class);
        intent.putExtra("tag", tag);
        intent.putExtra("refer", refer);
        intent.putExtra("refer_param", referParam);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492972);

        tag = getIntent().getStringExtra("tag");

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // getInt gives 0 when "refer" is absent.
            refer = bundle.getInt("refer");
            referParam = bundle.getString("refer_param");
        }

        Toolbar toolbar = findViewById(2131297743);
        toolbar.setNavigationOnClickListener(new TagListCloseListener(this));

        TextView title = findViewById(R.id.title);
        title.setText(tag);

        if (savedInstanceState == null) {
            Fragment fragment = new FragmentTagList();
            Bundle args = new Bundle();
            args.putString("tag", tag);
            fragment.setArguments(args);

            // The fragment is added only on first create; a recreated activity gets it restored.
            getSupportFragmentManager().beginTransaction().add(2131297672, fragment, "taglist").commit();
        }

        // Runs on every creation, so a recreated activity sends the event again.
        new ArticleTagEvent(this.tag, refer, referParam).send();
    }
}
