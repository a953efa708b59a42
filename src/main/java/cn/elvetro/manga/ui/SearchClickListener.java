package cn.elvetro.manga.ui;

/**
 * Told which comic of the search results was tapped.
 */
public interface SearchClickListener {
    void openDetail(int mangaId);
}
