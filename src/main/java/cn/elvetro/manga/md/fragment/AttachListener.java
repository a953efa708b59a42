package cn.elvetro.manga.md.fragment;

/**
 * Implemented by the host activity of FragmentAttachBukaAccount to learn how binding ended.
 */
public interface AttachListener {
    /**
     * The user bound an account: loginType 1 for a new one, 2 for an existing one, with the
     * authorization it returned.
     */
    void onAttachResult(int loginType, int authType, String authCode);

    void onAttachCancelled();

    /**
     * The user left the binding screen from its toolbar.
     */
    void onAttachRequested(FragmentAttachBukaAccount fragment);
}
