package cn.elvetro.manga.ui;

/**
 * Told which picture of the wall map was picked.
 */
public interface WallmapItemListener {
    void onWallmapItemSelected(int type, int id, String title);
}
