package cn.elvetro.manga.ui;

/**
 * The height a page view expects an image to have, handed back with the decoded image.
 */
public class ImageSize {
    public int height;
}
