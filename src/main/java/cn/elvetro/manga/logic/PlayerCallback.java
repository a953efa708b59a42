package cn.elvetro.manga.logic;

/**
 * Told when a video episode's addresses are known (status 0) or could not be had.
 */
public interface PlayerCallback {
    void onMediaResolved(int status, int mediaId, MediaInfo info, UrlResolver resolver);
}
