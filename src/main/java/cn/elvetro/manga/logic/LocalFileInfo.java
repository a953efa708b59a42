package cn.elvetro.manga.logic;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A file or folder of the local file browser. The extension is lower case without the dot; the
 * extension lists are sorted for binary search. A category is a FileTypeFlags combination: DIR
 * lists folders, BROWSABLE picture files, BOOK comic archives.
 */
public class LocalFileInfo {
    public static final String[] IMAGE_EXTENSIONS = {"bmp", "gif", "jpeg", "jpg", "png", "webp"};
    public static final String[] ARCHIVE_EXTENSIONS = {"buka", "cbz", "rar", "zip"};
    public static final int[] FILTER_FLAGS = {FileTypeFlags.BROWSABLE, FileTypeFlags.BOOK};
    public static final String[][] FILTER_EXTENSIONS = {IMAGE_EXTENSIONS, ARCHIVE_EXTENSIONS};

    public String path = "";
    public String name = "";
    public String extension = "";

    private final File file;

    public LocalFileInfo(String path) {
        this(new File(path));
    }

    private LocalFileInfo(File file) {
        this.file = file;
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        int dot = name.lastIndexOf('.');
        this.extension = dot < 0 || file.isDirectory() ? "" : name.substring(dot + 1).toLowerCase();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public LocalFileInfo getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new LocalFileInfo(parent);
    }

    public List<LocalFileInfo> listChildren(int category) {
        List<LocalFileInfo> children = new ArrayList<LocalFileInfo>();
        File[] files = file.listFiles();
        if (files == null) {
            return children;
        }
        for (File f : files) {
            if (f.isHidden()) {
                continue;
            }
            LocalFileInfo child = new LocalFileInfo(f);
            if (child.isDirectory()) {
                if ((category & FileTypeFlags.DIR) != 0) {
                    children.add(child);
                }
            } else if (((category & FileTypeFlags.BROWSABLE) != 0 && Arrays.binarySearch(IMAGE_EXTENSIONS, child.extension) >= 0)
                    || ((category & FileTypeFlags.BOOK) != 0 && Arrays.binarySearch(ARCHIVE_EXTENSIONS, child.extension) >= 0)) {
                children.add(child);
            }
        }
        Collections.sort(children, new Comparator<LocalFileInfo>() {
            @Override
            public int compare(LocalFileInfo a, LocalFileInfo b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return children;
    }
}
