/*
 * Hosts the registration form in a dialog and, when email verification is required, an activation
 * fragment added on top. The register fragment submits through onNextStep. On success the activity
 * returns the nickname, sid and user id to the caller with RESULT_OK and finishes.
 * onActionRequested simply closes it.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HDActivityRegister2 extends HDActivityDialogSmall implements HDFragmentRegister.RegisterListener
    ,HDFragmentEmailActivation.ActivationHost {

    private static final String REGISTER_FRAGMENT_TAG = "HDFragmentRegister";

    private HDFragmentRegister registerFragment;

    @Override
    public void onRegisterSuccess(String msg, int retCode, int userId, String nickname, String sid) {
        Intent intent = new Intent();
        // The nickname goes back under "key_username", the same key that carried the username into
        // this activity.
        intent.putExtra("key_username", nickname);
        intent.putExtra("key_token", sid);
        intent.putExtra("key_userid", userId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

	@Override
	public void onNextStep(String message) {
		if ( registerFragment != null ) {
			registerFragment.submitRegister();
		}
    }

    @Override
    public void onActionRequested() {
        finish();
    }

    @Override
    public void onVerifyRequired(String msg, String email) {//注册成功，需要验证邮箱
        HDFragmentEmailActivation fragment = new HDFragmentEmailActivation();
        Bundle bundle = new Bundle();
        bundle.putString("key_msg", msg);
        // The email is stored as Serializable under "key_email" alongside the message.
        bundle.putSerializable("key_email", email);
        fragment.setArguments(bundle);

        // Added to the back stack, so Back removes the activation fragment and shows the register
        // form again.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .addToBackStack(HDFragmentEmailActivation.TAG)
                .commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

        setContentView(R.layout.hd_activity_user_register2);
 
    	String username = getIntent().getStringExtra("key_username");
    	String password = getIntent().getStringExtra("key_password");
    	
        // fragment
        Bundle b = new Bundle();
    	b.putString("key_username", username);
    	b.putString("key_password", password);

        // After recreation the existing fragment is found by tag, so a second copy is not added;
        // only a new fragment receives the username and password arguments.
        registerFragment = (HDFragmentRegister) getSupportFragmentManager()
                .findFragmentByTag(REGISTER_FRAGMENT_TAG);
        if ( registerFragment == null ) {
            registerFragment = new HDFragmentRegister();
            registerFragment.setArguments(b);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentContainer, registerFragment, REGISTER_FRAGMENT_TAG)
                    .commit();
        }
    }
        
    @Override
    protected void onDestroy() {

    	super.onDestroy();    	
    }
}
