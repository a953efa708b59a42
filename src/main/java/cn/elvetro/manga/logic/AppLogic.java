package cn.elvetro.manga.logic;

/**
 * The signed-in user held by UserManager.
 */
public class AppLogic {
    private static AppLogic instance = new AppLogic();

    public static AppLogic getInstance() {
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
