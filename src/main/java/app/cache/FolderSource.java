/*
 * Presents the image files of one directory, on the file system or behind a content URI, as an
 * ordered list of pages. load collects image names, sorts them naturally and passes them to
 * addPages, which keeps only files with a readable positive size. Unless spreadMode is 0, addPages
 * also lists each landscape or square image twice. getPage decodes one entry and, for a doubled
 * image, crops the half that entry stands for. Every method locks the instance, so a load and
 * concurrent reads do not interleave.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.support2.DocumentUtils;
import app.support2.IntPoint;
import app.support2.ScaledBitmap;
import app.util.BukaUtils;

import cn.elvetro.common.bup.BupConfig;
import cn.elvetro.manga.ui.BukaApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class FolderSource implements PageSource {
    /**
     * Entries are names relative to basePath for file-system folders, or full content URI strings.
     */
    private List<String> pages = new ArrayList<>();
    private String basePath = "";
    /**
     * With 0, wide images are never split; with 2 the left half comes first, and with any other
     * value the right half comes first.
     */
    private int spreadMode = 1;

    @Override
    public synchronized void clear() {
        pages.clear();
    }

    @Override
    public synchronized int getPageCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public synchronized String getBasePath() {
        return basePath;
    }

    @Override
    public synchronized PageBitmap getPage(int index) {

        if (index < 0 || index >= pages.size()) {
            return null;
        }

        String filePrev;
        String page;
        String fileNext;
        int nPageType = 0;

        page = pages.get(index);

        filePrev = index == 0 ? "" : pages.get(index - 1);

        int count = pages.size();
        fileNext = index == count - 1 ? "" : pages.get(index + 1);

        // a wide page is listed twice; each entry shows one half of it
        if (page.equals(filePrev)) {
            // For the second copy, spreadMode 2 gives type 1 (right half) and any other mode gives
            // type 2 (left half); the next branch reverses this for the first copy.
            nPageType = spreadMode == 2 ? 1 : 2;
        } else if (page.equals(fileNext)) {
            nPageType = spreadMode == 2 ? 2 : 1;
        }

        // File-system names are joined to basePath; content URIs are already complete.
        if (!DocumentUtils.isContentUri(page)) {
            page = basePath + page;
        }

        PageBitmap result = new PageBitmap();

        if (nPageType == 0) {
            Bitmap bmp = BukaUtils.loadScaledBitmap(page, 1920 * 1000).bitmap;
            if (bmp == null) {
                return null;
            }
            result.bitmap = bmp;
            result.tiles = null;
            result.bounds = new Rect(0, 0, result.bitmap.getWidth(), result.bitmap.getHeight());
        } else {
            // Split pages pass twice BupConfig.maxPixels because only half of the decoded image is
            // kept.
            ScaledBitmap obmp = BukaUtils.loadScaledBitmap(page, BupConfig.maxPixels * 2);
            Bitmap bmp = obmp.bitmap;

            if (bmp == null || bmp.getWidth() < 0) {
                return null;
            } else {
                // Type 2 crops from x 0 and type 1 from half the width, e.g. a 2000-pixel-wide
                // spread gives halves starting at 0 and 1000, each 1000 wide.
                int w = nPageType == 2 ? 0 : obmp.bitmap.getWidth() / 2;

                try {
                    bmp = Bitmap.createBitmap(obmp.bitmap, w, 0, obmp.bitmap.getWidth() / 2, obmp.bitmap.getHeight());
                } catch (OutOfMemoryError e) {
                    return null;
                } finally {
                    // The full decoded bitmap is recycled in every case, including after an
                    // OutOfMemoryError, so only the crop survives.
                    obmp.bitmap.recycle();
                    obmp.bitmap = null;
                }
            }

            result.bitmap = bmp;
            result.tiles = null;
            if (result.bitmap != null) {
                result.bounds = new Rect(0, 0, result.bitmap.getWidth(), result.bitmap.getHeight());
            }
        }

        return result;
    }

    @Override
    public synchronized int load(String path, int mid, int spreadMode) {
        String[] files = null;

        this.spreadMode = spreadMode;

        // spreadMode is stored before this check, so it changes even when an empty path makes load
        // fail.
        if (path.length() == 0) {
            return 1;
        }

        basePath = VolumeUtil.withTrailingSlash(path);

        if (DocumentUtils.isContentUri(path)) {
            DocumentFile file = DocumentUtils.getDocumentFile(Uri.parse(path));
            if (file.isDirectory()) {
                DocumentFile[] dirFiles = file.listFiles();

                ArrayList<String> listImages = new ArrayList<String>();
                // Names are matched by their lower-cased suffix against imageExtensions.
                for (int i = 0; i < dirFiles.length; i++) {
                    String name = dirFiles[i].getName();
                    for (String ext : imageExtensions) {
                        if (name.toLowerCase().endsWith(ext)) {
                            listImages.add(name);
                        }
                    }
                }

                files = new String[listImages.size()];
                listImages.toArray(files);

                ArrayList<String> uris = new ArrayList<String>();
                // Names are sorted by display name before they are swapped for URI strings, which
                // is why the later sort skips content URIs. Names that findFile cannot resolve are
                // dropped.
                Arrays.sort(files, new NaturalOrderComparator());
                for (int i = 0; i < files.length; i++) {
                    DocumentFile f = file.findFile(files[i]);
                    if (f != null) {
                        uris.add(f.getUri().toString());
                    }
                }

                files = new String[uris.size()];
                uris.toArray(files);
            }
        } else {
            File dir = new File(path);
            if (dir.isDirectory()) {
                ImageFileFilter filter;
                synchronized (FolderSource.class) {
                    filter = new ImageFileFilter();
                }
                files = dir.list(filter);
            }
        }

        // A path that is not a directory leaves files null, and load returns 1.
        if (files == null) {
            return 1;
        }

        try {
            if (!DocumentUtils.isContentUri(path)) {
                Arrays.sort(files, new NaturalOrderComparator());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        boolean bSucc = addPages(files);
        if (!bSucc) {
            return 1;
        }

        return 0;
    }

    /**
     * Content URI entries are compared by their resolved document name and file-system entries by
     * the stored name, both ignoring case. A doubled wide image returns its first copy, and no
     * match gives -1.
     */
    @Override
    public synchronized int indexOf(String name) {
        for (int i = 0; i < pages.size(); i++) {
            String file = pages.get(i);

            if (DocumentUtils.isContentUri(file)) {
                DocumentFile parentDir = DocumentFile.fromTreeUri(BukaApp.instance, Uri.parse(file));
                DocumentFile f = DocumentUtils.findDocument(parentDir, Uri.parse(file));
                if (f != null && f.getName().equalsIgnoreCase(name)) {
                    return i;
                }
            } else {
                if (pages.get(i).equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds pages from scratch. It returns false when no file yields a positive width and
     * height, which load reports as status 1.
     */
    public synchronized boolean addPages(String[] files) {
        int i;

        pages.clear();

        for (i = 0; i < files.length; i++) {
            int w, h;

            IntPoint sz = BukaUtils.getImageSize(DocumentUtils.isContentUri(files[i]) ? files[i] : basePath + files[i]);
            if (sz == null) {
                continue;
            }
            h = sz.second;
            w = sz.first;

            if (w <= 0 || h <= 0) {
                continue;
            }

            pages.add(files[i]);

            if (spreadMode != 0 && w >= h) {
                pages.add(files[i]);
            }
        }

        if (pages.size() == 0) {
            return false;
        }

        return true;
    }
}
