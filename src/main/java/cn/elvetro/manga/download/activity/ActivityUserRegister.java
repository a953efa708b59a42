/*
 * Hosts a registration fragment and hands its outcome back to the calling screen. onCreate reads
 * the "username" and "password" extras, sets the title, and on first creation adds a
 * FragmentUserRegister for account type 2. The fragment reports back through RegisterListener.
 * onSwitchType swaps in a fragment for another account type, reusing the same extras. onRegistered
 * returns a RESULT_OK intent and finishes the activity.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.R;

import cn.elvetro.manga.md.fragment.FragmentUserRegister;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

public class ActivityUserRegister extends BukaTranslucentFragmentActivity
        implements FragmentUserRegister.RegisterListener {

    /**
     * Always the fragment that was added or looked up most recently, under the tag
     * "FragmentUserRegister".
     */
    private FragmentUserRegister registerFragment;
    private String username;
    private String password;
    private TextView titleView;

    @Override
    public void onRegistered(int accountType, String username, String token, String nickName) {
        Intent intent = new Intent();
        intent.putExtra("username", username);
        intent.putExtra("token", token);
        intent.putExtra("userid", accountType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSwitchType(int newAccountType,
                                     FragmentUserRegister oldFragment) {
        // The old fragment is removed before the new one is added under the same tag. This keeps
        // only one fragment with that tag, so the tag lookup in onCreate finds the current one
        // after recreation.
        getFragmentManager().beginTransaction().remove(oldFragment).commit();

        registerFragment = FragmentUserRegister.newInstance(newAccountType, username, password);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(2131296796, registerFragment, "FragmentUserRegister");
        ft.commit();

        // The title depends only on whether the new type equals 1; every other type gets the
        // second title.
        titleView.setText(newAccountType == 1 ? 2131690049 : 2131690661);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492982);

        Intent intent = getIntent();

        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");

        Toolbar toolbar = (Toolbar) findViewById(2131297743);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(2131690783);

        // On recreation the framework restores the fragment already added, so adding again would
        // stack a duplicate. Instead the fragment is recovered by its tag.
        if (savedInstanceState == null) {
            registerFragment = FragmentUserRegister.newInstance(2, username, password);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(2131296796, registerFragment, "FragmentUserRegister");
            ft.commit();
        } else {
            registerFragment = (FragmentUserRegister) getFragmentManager().findFragmentByTag("FragmentUserRegister");
        }
    }
}
