/*
 * Shows search results for an author name passed in the "author" extra, with that name formatted
 * into the toolbar title. The results come from a FragmentSearchResult that is added to the
 * container only when the fragment manager holds none under FRAGMENT_TAG. After recreation the
 * restored fragment is therefore reused and no second copy is added.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.R;

import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.md.fragment.FragmentSearchResult;

public class ActivityAuthor extends BukaTranslucentFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492903);
        String key = getIntent().getStringExtra("author");
        // A missing extra becomes an empty string, so the title and the search get a non-null key.
        if (key == null) key = "";

        Toolbar toolbar = (Toolbar) findViewById(2131297743);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(getString(2131690836, key));

        if (getSupportFragmentManager().findFragmentByTag(
                FragmentSearchResult.FRAGMENT_TAG) == null) {
            Fragment fragment = FragmentSearchResult.newInstance(key, 1, false,
                    ReaderConstants.searchOptions, key);
            getSupportFragmentManager().beginTransaction()
                    .add(2131296579, fragment, FragmentSearchResult.FRAGMENT_TAG)
                    .commit();
        }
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
