/*
 * Shows a first-step prompt asking the user to link an account, with the avatar, the nickname and
 * a title built from the auth type in the fragment arguments. Registering and logging in are each
 * launched as an activity for result. A returned token goes to the hosting activity through
 * AttachHost and the fragment then closes; a missing token, any other result or a back press
 * reports cancellation instead. The avatar loader is created in onCreate, fed in onViewCreated and
 * released in onDestroy, so those callbacks rely on that order.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.ui.R;

public class HDFragmentAttachBukaAccount extends BukaHDBaseFragment implements View.OnClickListener,PictureLoader.BitmapListener {

	public final static String TAG = HDFragmentAttachBukaAccount.class.getSimpleName();
	/**
	 * Null when the activity does not implement AttachHost; every call to it is guarded, so the
	 * fragment still closes without a host.
	 */
	private AttachHost host;
	private String userNick;
	private int authType;
	private String userLogo;

	private PictureLoader avatarLoader;
	private ImageView avatarView;

	/**
	 * Request codes that let onActivityResult tell which of the two launched activities answered.
	 */
	private final static int LOGIN_FOR_REGISTER = 101;
	private final static int LOGIN_FOR_TOKEN = 102;
	
	/**
	 * Shared exit for every failure path and for back press: report cancellation, then close.
	 */
	private void cancelLogin()
	{
		if(host != null)
		{
			host.onAttachCancelled();
		}
		this.dismissSelf();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration succeeds only on RESULT_OK and login only on result code 203, and both also
		// need a non-empty "key_token" extra. The token is reported with a first argument of 1 for
		// registration or 2 for login, and the second argument is always 1.
		if(requestCode == LOGIN_FOR_REGISTER)
		{
			if(resultCode == Activity.RESULT_OK && data != null)
			{
				String token = data.getStringExtra("key_token");
				if(!TextUtils.isEmpty(token))
				{
					if(host != null)
					{
						host.onTokenReceived(1, 1, token);
					}
					this.dismissSelf();
				}
				else
				{
					this.cancelLogin();
				}
			}
			else
			{
				this.cancelLogin();
			}
		}
		else if(requestCode == LOGIN_FOR_TOKEN)
		{
			if(resultCode == 203 && data != null)
			{
				String token = data.getStringExtra("key_token");
				if(!TextUtils.isEmpty(token))
				{
					if(host != null)
					{
						host.onTokenReceived(2, 1, token);
					}
					this.dismissSelf();
				}
				else
				{
					this.cancelLogin();
				}
			}
			else
			{
				this.cancelLogin();
			}
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity != null && activity instanceof AttachHost)
		{
			this.host = (AttachHost) activity;
		}
	};
	public interface AttachHost
	{
		void onTokenReceived(int authType,int authFrom,String token);
		void onAttachCancelled();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Cancel only closes the fragment and does not call onAttachCancelled, unlike back press.
		case R.id.is_cancel:
		{
			this.dismissSelf();
			break;
		}
		case R.id.is_new_account:
		{
			Intent registerIntent = new Intent(getActivity(),HDActivityRegister2.class);
			startActivityForResult(registerIntent, LOGIN_FOR_REGISTER);
			break;
		}
		case R.id.is_login:
		{
			Intent intent = new Intent(getActivity(),HDActivityLogin.class);
			intent.putExtra("key_buka_login_for_token", true);
			startActivityForResult(intent, LOGIN_FOR_TOKEN);
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		if(args != null)
		{
			this.userNick = args.getString("key_usernick");
			// getInt gives 0 when the key is missing; authType is used only to pick the label in
			// the title.
			this.authType = args.getInt("key_auth_type");
			this.userLogo = args.getString("key_user_logo");
		}
		this.avatarLoader = new PictureLoader();
		// Must exist before onViewCreated enqueues the avatar request, and is nulled in onDestroy
		// after release.
		this.avatarLoader.configure(1, this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hd_buka_login_first_step, container,false);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(this.avatarLoader  != null)
		{
			this.avatarLoader.release();
			this.avatarLoader = null;
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Button cancelBtn = (Button) view.findViewById(R.id.is_cancel);
		Button regBtn = (Button) view.findViewById(R.id.is_new_account);
		Button loginBtn = (Button) view.findViewById(R.id.is_login);
		this.avatarView = (ImageView) view.findViewById(R.id.ils_avatar);
		TextView userNickView = (TextView) view.findViewById(R.id.ils_nick);
		TextView titleView = (TextView) view.findViewById(R.id.ils_title);
		
		cancelBtn.setOnClickListener(this);
		regBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		// Token 1 here is the one onBitmapLoaded checks, so other tokens are ignored.
		this.avatarLoader.enqueue(1, this.userLogo);
		userNickView.setText(this.userNick);
		titleView.setText(
				this.getString(R.string.attach_buka_account,
						this.getString(BukaUtils.getLabelResource(this.authType))));
	}
	/**
	 * Pops the back stack when there is an entry, otherwise removes this fragment directly. It
	 * calls getActivity without a null check, so it must only run while the fragment is attached.
	 */
	public void dismissSelf()
	{
		if(!this.getActivity().getSupportFragmentManager().popBackStackImmediate())
		{
			this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		}
	}
	@Override
	public void onBitmapLoaded(int token, Bitmap bitmap) {
		if(token == 1)
		{
			// A null bitmap leaves the current image in place, and the view check covers a result
			// that arrives before onViewCreated has set avatarView.
			if(bitmap != null && this.avatarView != null)
			{
				this.avatarView.setImageBitmap(bitmap);
			}
		}
	}
	/**
	 * Always reports cancellation and returns true, whatever the state of the login flow.
	 */
	public boolean onBackPressed() {
		this.cancelLogin();
		return true;
	}
}
