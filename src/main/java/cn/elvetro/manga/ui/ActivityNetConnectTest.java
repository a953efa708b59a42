/*
 * Shows ViewNetConnectTest under a toolbar whose navigation button closes the screen. onCreate
 * initializes the view, then starts it with the "extra_mid" and "extra_cid" ints, each 0 when
 * absent. onDestroy cancels and releases the view before the activity is torn down.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cn.elvetro.common.widget.ViewNetConnectTest;

public class ActivityNetConnectTest extends BukaTranslucentActivity {

    private ViewNetConnectTest connectTestView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492947);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        connectTestView = (ViewNetConnectTest) findViewById(R.id.viewNetConnectTest);
        // init runs before start.
        connectTestView.init();
        int mid = getIntent().getIntExtra("extra_mid", 0);
        int cid = getIntent().getIntExtra("extra_cid", 0);
        connectTestView.start(mid, cid);
    }


    @Override
    protected void onDestroy() {
        // Cancel comes before release, and both run before super.onDestroy.
        if(connectTestView!=null) {
            connectTestView.cancel();
            connectTestView.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
