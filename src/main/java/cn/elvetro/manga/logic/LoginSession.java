package cn.elvetro.manga.logic;

/**
 * The signed-in user held by UserManager.
 */
public class LoginSession {
    private static LoginSession instance = new LoginSession();

    public static LoginSession getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return UserManager.getInstance().isLoginValid();
    }

    public ComicInfo getUser() {
        return UserManager.getInstance().getUser();
    }

    public ComicInfo getAccount() {
        return UserManager.getInstance().getUser();
    }
}
