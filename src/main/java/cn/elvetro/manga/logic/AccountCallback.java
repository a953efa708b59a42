package cn.elvetro.manga.logic;

/**
 * Progress of an account login through an AccountHandler. onAccountStart returns whether the
 * login goes on; onAccountStatus gets 0 when the account is ready, 1 when it stopped and 2 on an
 * error.
 */
public interface AccountCallback {
    boolean onAccountStart(String loginType);

    void onAccountStatus(int code, AccountInfo account);
}
