package cn.elvetro.manga.logic;

/**
 * The share screen: onInputCheck says whether the text may be sent; onShareResult gets the
 * channel's authorization, 0 with its token and secret, 1 when the user cancelled, other codes on
 * failure.
 */
public interface ShareProcessorListener {
    boolean onInputCheck(String content);

    void onShareResult(int errCode, ShareResult shareInfo);
}
