/*
 * Hosts the user dialog. The activity shows FragmentUser as a dialog fragment and finishes when
 * that dialog detaches. The key_login_for_token extra is passed on to the fragment, activity
 * results are forwarded to it, and SessionManager hears of each resume and pause.
 */
package cn.elvetro.manga.md.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import cn.elvetro.manga.download.activity.DialogActivity;
import cn.elvetro.manga.logic.SessionManager;
import cn.elvetro.manga.md.fragment.BukaBaseDialogFragment;
import cn.elvetro.manga.md.fragment.FragmentUser;

public class ActivityUser extends DialogActivity implements BukaBaseDialogFragment.DialogDetachListener {

	private FragmentUser fragment;

	@Override
	public void onDialogDetached(BukaBaseDialogFragment dialog) {
		// Only the detaching of FragmentUser ends the activity; other dialogs leave it open.
		if (dialog instanceof FragmentUser) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(fragment != null){
			fragment.handleResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFitEnabled(true);
		setContentView(R.layout.activity_user);

		boolean loginForToken = getIntent().getBooleanExtra("key_login_for_token", false);
		// On recreation the fragment manager already holds the dialog, so it is found by the same
		// "FragmentUser" tag instead of being shown again; results keep reaching it.
		if (savedInstanceState == null) {
			fragment = FragmentUser.newInstance(loginForToken);
			fragment.setStyle(DialogFragment.STYLE_NO_TITLE,
					R.style.FragmentUserShowTranslucent);
			fragment.show(getFragmentManager(), "FragmentUser");
		} else {
			fragment = (FragmentUser) getFragmentManager()
					.findFragmentByTag("FragmentUser");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionManager.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionManager.onPause(this);
	}
	
}
