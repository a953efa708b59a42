package cn.elvetro.manga.logic;

/**
 * Told when a batch load of this package has finished.
 */
interface Marker {
    void onDone();
}
