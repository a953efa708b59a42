package cn.elvetro.manga.logic;

/**
 * Result of a third-party login. onAccessToken gets the platform's token first and returns
 * whether the login is finished with it; onResult then gets the code and the account, which
 * listeners may take as onLoginResult.
 */
public interface LoginListener {
    default boolean onAccessToken(String token) {
        return true;
    }

    default void onResult(int code, LoginInfo info) {
        onLoginResult(code, info);
    }

    default void onLoginResult(int code, LoginInfo info) {
    }

    /**
     * A mail address was verified; returns whether the login goes on with it.
     */
    default boolean onVerifyDone(String mailAddress) {
        return true;
    }
}
