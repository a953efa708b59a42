package app.support;

/**
 * Image formats told apart by the hex of their first bytes.
 */
public enum ImageType {
    JPEG("FFD8FF"),
    PNG("89504E47"),
    GIF("47494638"),
    WEBP("52494646"),
    BMP("424D");

    private final String hexPrefix;

    ImageType(String hexPrefix) {
        this.hexPrefix = hexPrefix;
    }

    public String getHexPrefix() {
        return hexPrefix;
    }
}
