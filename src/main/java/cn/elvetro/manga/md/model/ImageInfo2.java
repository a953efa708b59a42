/*
 * Image reference with a URL and pixel size, read from JSON.
 */
package cn.elvetro.manga.md.model;

import app.util.BukaUtils;

import org.json.JSONObject;

public class ImageInfo2 {
    public String url;
    public int width;
    public int height;

    public static ImageInfo2 parse(JSONObject object) {
        ImageInfo2 ii = new ImageInfo2();

        String s = BukaUtils.optString(object, "url", "");
        // webp为1时将链接的扩展名替换为webp
        int webpSwitch = BukaUtils.optInt(object, "webp", 0);
        // Only the exact value 1 switches the extension. Any other value, or a missing key, keeps
        // the URL as given.
        boolean withWebp = webpSwitch == 1;
        ii.url = withWebp ? BukaUtils.replaceExtension(s, "webp") : s;
        // A missing size reads as 0.
        ii.width = BukaUtils.optInt(object, "width", 0);
        ii.height = BukaUtils.optInt(object, "height", 0);
        return ii;
    }
}
