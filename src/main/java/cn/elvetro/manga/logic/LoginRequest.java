package cn.elvetro.manga.logic;

/**
 * A login with user name and password (type 2 of LoginRequester).
 */
public class LoginRequest extends LoginRequester {
    public void login(String username, String password, ResultCallback2 callback) {
        login(2, username, password, null, callback);
    }
}
