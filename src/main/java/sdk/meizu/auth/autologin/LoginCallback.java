/*
 * Receives either the auto-login code or an error signal.
 */
package sdk.meizu.auth.autologin;

public interface LoginCallback {
    void onSuccess(String autoLoginCode);
    void onError();
}
