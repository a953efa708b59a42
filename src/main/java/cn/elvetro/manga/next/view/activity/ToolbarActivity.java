/*
 * Base activity that sets the act_toolbar layout and installs its toolbar as the action bar, with
 * a navigation click that finishes the activity. It copies the current title into a title
 * TextView, then places the fragment from createContentFragment into the content container. The
 * layout is set before both steps, since they look up views from it.
 */
package cn.elvetro.manga.next.view.activity;

import android.app.Fragment;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;

import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.R;

public abstract class ToolbarActivity<T extends Fragment> extends BukaTranslucentActivity {

    protected Toolbar toolbar;

    protected TextView titleView;

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        setSupportActionBar(toolbar);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getTitle());
    }

    /**
     * 让子类实现创建frgment的逻辑
     */
    protected abstract T createContentFragment();

    private void attachContentFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.toolbar_content_fragment);
        // Adds a fragment only when the container is empty, so one restored after recreation is
        // not duplicated; commitAllowingStateLoss lets the commit go through even after state was
        // saved.
        if (fragment == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.toolbar_content_fragment, createContentFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_toolbar);
        initToolbar();
        attachContentFragment();
    }
}
