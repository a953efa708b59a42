package cn.elvetro.manga.logic;

/**
 * The download folder the app uses unless the user picks another.
 */
public class ServerConfig {
    private static ServerConfig instance = new ServerConfig();

    public static ServerConfig getInstance() {
        return instance;
    }

    public String getDefaultDir() {
        return PathConfig.getDownloadDir();
    }
}
