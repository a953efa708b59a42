package cn.elvetro.manga.ui;

/**
 * What the account pages of ActivityUserRegister2 report back to it.
 */
interface RegisterCallback {
    void onRegisterSuccess(int uid, String nickname, String token, String avatarUrl);

    void openEmailActivation(String email, String pwd);
}
