package cn.elvetro.manga.logic;

/**
 * Download, snapshot and user folders, under PathConfig's elvetro dir.
 */
public class AppPaths {
    /** Files a FAT card holds in one folder. */
    private static final int MAX_FILES = 65534;

    public static String getDownloadDir() {
        return PathConfig.getDownloadDir();
    }

    public static String getChapterFilePath(int mangaId, int chapterId) {
        return PathConfig.getDownloadFilePath(mangaId, chapterId);
    }

    public static String getChapterDirPath(int mangaId, int chapterId) {
        return PathConfig.getDownloadChapterDir(mangaId, chapterId);
    }

    public static long getFreeSpace() {
        return PathConfig.getFreeSpace();
    }

    public static boolean isStorageMounted() {
        return PathConfig.isSdMounted();
    }

    public static boolean isFileLimitReached() {
        String[] names = new java.io.File(getDownloadDir()).list();
        return names != null && names.length >= MAX_FILES;
    }

    public static String getSnapshotDir() {
        return PathConfig.getTempDir() + "snapshot/";
    }

    public static String getUserDir() {
        return PathConfig.getMyDir();
    }
}
