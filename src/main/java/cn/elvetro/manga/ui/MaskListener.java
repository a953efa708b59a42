package cn.elvetro.manga.ui;

/**
 * Shows or hides the mask laid over the search screen while typing.
 */
interface MaskListener {
    void showMask();

    void hideMask();
}
