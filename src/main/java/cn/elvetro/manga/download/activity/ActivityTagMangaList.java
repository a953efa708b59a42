/*
 * Shows the manga list for one tag. start puts the tag into the intent. onCreate reads the tag,
 * calls finish when it is empty and sets the toolbar title to the tag. It then builds a
 * FragmentTagMangaList with the tag and fixed arguments. The fragment is added only when there is
 * no saved state; after recreation the restored fragment is used.
 */
package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.R;

import cn.elvetro.manga.md.fragment.FragmentTagMangaList;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

public class ActivityTagMangaList extends BukaTranslucentFragmentActivity {

    private String tag;

    public static void start(Context context, String tag) {
        Intent intent = new Intent(context, ActivityTagMangaList.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492960);

        tag = getIntent().getExtras().getString("tag");

        if (TextUtils.isEmpty(tag)) {
            // finish only schedules the close, so the rest of onCreate still runs with the empty
            // tag.
            finish();
        }

        Toolbar toolbar = findViewById(2131297743);
        toolbar.setNavigationOnClickListener(new TagMangaListCloseListener(this));

        TextView title = findViewById(R.id.title);
        title.setText(tag);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment and its arguments are built on every creation but added only on first
        // creation, so after recreation this new instance is dropped.
        Fragment fragment = new FragmentTagMangaList();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        // The referral code 52 and the empty referral param are fixed for this screen; loading
        // type 2 and the error box match the system message list's arguments.
        bundle.putInt("refer", 52);
        bundle.putString("refer_param", "");
        bundle.putBoolean("swipe_to_refresh", false);
        bundle.putInt("loading_type", 2);
        bundle.putBoolean("show_error_box", true);

        fragment.setArguments(bundle);
        if (savedInstanceState == null) {
            transaction.add(2131296579, fragment).commit();
        }
    }
}
