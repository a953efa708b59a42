package app.util;

/**
 * Return type of BukaUtils.dummy(); it holds nothing.
 */
public class ImageSizeHolder {
}
