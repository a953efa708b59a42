package cn.elvetro.manga.logic;

/**
 * Makes the ShareProcessor of a share channel.
 */
public class ShareProcessorFactory {
    public static ShareProcessor create(int oauthType) {
        return new ShareProcessor(oauthType);
    }
}
