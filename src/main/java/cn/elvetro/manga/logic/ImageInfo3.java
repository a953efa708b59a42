package cn.elvetro.manga.logic;

/**
 * An app update the server announced (func_notify2), with its package and file.
 */
public class ImageInfo3 {
    public int appId = 0;
    public int imageId = 0;
    public String imagePath = "";
    public int imageSize = 0;
    public String imageUrl = "";
    public String message = "";
    public String packageName = "";
    public int versionCode = 0;
}
