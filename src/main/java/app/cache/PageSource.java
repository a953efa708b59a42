/*
 * Contract for page providers: load a location, then count pages, look them up by name and decode
 * them. imageExtensions lists the lower-case suffixes treated as images.
 */
package app.cache;

public interface PageSource {

    String imageExtensions[] = {".jpeg", ".jpg", ".jpg.view", ".png", ".bmp", ".gif", ".tif", ".bup", ".bup.view", ".buk", ".webp"};

    void clear();

    int getPageCount();

    int indexOf(String name);

    String getBasePath();

    PageBitmap getPage(int index);

    int load(String name, int mid, int spreadMode);
}
