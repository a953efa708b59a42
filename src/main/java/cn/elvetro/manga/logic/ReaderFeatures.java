package cn.elvetro.manga.logic;

/**
 * Page modes beyond single and double pages (7 and 8) exist in the formal (tablet) build.
 */
public class ReaderFeatures {
    public static boolean hasExtendedPageModes() {
        return VersionType.isFormalVersion();
    }
}
