/*
 * Signs a user in through the TAuthView page of the tauth library, without single sign-on. login
 * stores the activity and listener, registers AuthReceiver for the page's broadcast, then starts
 * the page. The receiver hands the token to the listener and, if the listener agrees, starts an
 * open id request with OpenIdCallback; onOpenIdReceived then starts TencentUserInfoTask or reports
 * failure. logout unregisters the receiver and clears the activity, listener and receiver that
 * these steps share.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.tauth.TAuthView;

import cn.elvetro.manga.logic.LoginListener;
import cn.elvetro.manga.logic.LoginPlatform;

public final class Tencent extends LoginPlatform {
	Activity activity;
	LoginListener listener;
	private AuthReceiver authReceiver;
	/**
	 * Comma-separated permission list, sent to the page as its scope extra.
	 */
	private String scope = "add_pic_t,add_t,get_simple_userinfo,get_user_info,get_user_profile,list_album,upload_pic,add_album";
	
	@Override
	public final String getName(Context context) {
		return context.getString(R.string.weibo_name_tencent);
	}
	@Override
	public final boolean supportsSso() {
		return false;
	}
	@Override
	public final void login(Activity activity, LoginListener listener) {
		this.activity = activity;
		this.listener = listener;
		authReceiver = new AuthReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		// Only a sender holding the app's signature permission, as its own sign-in page (TAuthView)
		// does, can hand in a token, on every Android version.
		this.activity.registerReceiver(authReceiver, filter, "cn.elvetro.manga.permission.AUTH_BROADCAST", null);
		
		
		Intent intent = new Intent(activity, TAuthView.class);
		intent.putExtra("client_id", "YOUR_QQ_APP_ID");
		intent.putExtra("scope", scope);
		intent.putExtra("target", "_self");
		intent.putExtra("callback", "auth://tauth.qq.com/");
		activity.startActivity(intent);
	}
	
	/**
	 * Reports result code 2 with no data, and does nothing once logout has cleared the listener.
	 */
	final void notifyFailure() {
		if (listener != null)
			listener.onResult(2, null);
	}

	// Continues the login once both the access token and the open id are known
	static void onOpenIdReceived(Tencent tencent, String token, String openId) {
		if (token != null && openId != null) {
			new TencentUserInfoTask(tencent, openId, token).start(new Void[0]);
		} else {
			tencent.notifyFailure();
		}
	}

	@Override
	public final void logout() {
		// Both must be set, because login registers the receiver on the stored activity; cancel
		// leaves all of this state untouched.
		if (authReceiver != null && activity != null)
			activity.unregisterReceiver(authReceiver);
		authReceiver = null;
		listener = null;
		activity = null;
	}

	@Override
	public final void cancel() {}

	public static class AuthReceiver extends BroadcastReceiver {
		final Tencent owner;

		public AuthReceiver(Tencent tencent) {
			this.owner = tencent;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras == null)
				return;
			String token = extras.getString("access_token");
			String error = extras.getString("error");
			// A token is handled only while login's activity is still set. The return of
			// onAccessToken picks the path: true goes on to request the open id with this token,
			// false stops here without looking at any error extra.
			if (token != null && owner.activity != null) {
				//加入控制回调，让前者可以自行控制
				boolean isFinishLogin = false;
				if( owner.listener != null){
					isFinishLogin = owner.listener.onAccessToken(token);
				}
				if( isFinishLogin ){
					com.tencent.tauth.e.a(token, new OpenIdCallback(this,token));
				}else{
					return;
				}
			} 

			// Reached when no token was handled, or after the open id request was started; an
			// error extra then reports failure. A broadcast with neither token nor error does
			// nothing.
			if (error != null) {
				owner.notifyFailure();
			}
		}
	}
}
