/*
 * Orders shelf FileEntry objects with directories ahead of files. All other pairs compare by name
 * through a FileNameComparator built from the given password.
 */
package app.cache;

import cn.elvetro.manga.logic.FileEntry;

import java.util.Comparator;

public class ShelfComparator implements Comparator {

    private FileNameComparator nameComparator;

    public ShelfComparator(String password) {
        nameComparator = new FileNameComparator(password);
    }

    @Override
    public int compare(Object o1, Object o2) {
        FileEntry f1 = (FileEntry) o1;
        FileEntry f2 = (FileEntry) o2;

        {
            if (f1.isDirectory() && f2.isFile()) {
                return -1;
            } else if (f1.isFile() && f2.isDirectory()) {
                return 1;
            } else {
                return nameComparator.compare(f1.name, f2.name);
            }
        }
    }
}
