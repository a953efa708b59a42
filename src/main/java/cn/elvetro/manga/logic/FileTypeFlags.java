package cn.elvetro.manga.logic;

/**
 * Kinds of entries a local file list shows, combined as bit flags.
 */
public class FileTypeFlags {
    public static final int DIR = 1;
    public static final int BROWSABLE = 2;
    public static final int BOOK = 4;
}
