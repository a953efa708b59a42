/*
 * Shows the user's orders by placing FragmentUserOrder in the mainframe container, with a toolbar
 * whose navigation button closes the screen. Opening the screen also clears the physical-goods
 * tips flag for the current user. The pause and resume overrides only call the base class.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.UserManager;

public class ActivityUserOrder extends BukaTranslucentFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_order);

        // When the activity is recreated, the fragment manager already holds the tagged fragment,
        // and adding another would stack a second copy.
        if (getSupportFragmentManager().findFragmentByTag(FragmentUserOrder.TAG) == null){
            // The tag used here is the same one looked up above, so later recreations find this
            // fragment.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            Fragment fragment = new FragmentUserOrder();
            transaction.add(R.id.mainframe, fragment, FragmentUserOrder.TAG);
            transaction.commit();

        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clears the tips flag that ActivityPhysicalGoods sets for the user who is signed in now.
        AppPrefs.getInstance().setPhysicalGoodsTips(this, UserManager.getInstance().getUser().getUserId(), false);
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
