package cn.elvetro.manga.logic;

/**
 * A registration with user name and password (type 0 of RegisterController).
 */
public class RegisterRequest extends RegisterController {
    public void register(String username, String password, AdCallback callback) {
        register(0, username, password, "", callback);
    }

    public void cancel() {
        cancelTask();
    }
}
