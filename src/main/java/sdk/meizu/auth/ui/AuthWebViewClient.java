/*
 * Intercepts WebView page starts whose URL begins with the auth request's redirect URL and routes
 * them to AuthActivity's token or code handler. Other URLs get the default handling.
 */
package sdk.meizu.auth.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AuthWebViewClient extends WebViewClient {
	
	final AuthActivity activity;
	
	AuthWebViewClient(AuthActivity authActivity){
		this.activity = authActivity;
	}
	
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.v(AuthActivity.TAG, "url:" + url);
		if (url.startsWith(activity.authRequest.getRedirectUrl())) {
            // 按响应类型的序号分发
            switch (activity.authRequest.getResponseType().ordinal()) {
                // Ordinal 0 takes the token path and 1 the code path. Any other ordinal neither
                // handles the redirect nor passes it on.
                case 0:
                    AuthActivity.handleTokenRedirect(activity, url);
                    break;
                case 1:
                    AuthActivity.handleCodeRedirect(activity, url);
                    break;
                default:
            }
        } else {
            super.onPageStarted(view, url, favicon);
        }
	}
	
}
