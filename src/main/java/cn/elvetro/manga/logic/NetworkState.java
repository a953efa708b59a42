package cn.elvetro.manga.logic;

/**
 * The connection type that AccountManager2 follows; 0 when offline.
 */
public class NetworkState {
    private static NetworkState instance = new NetworkState();

    public static NetworkState getInstance() {
        return instance;
    }

    public int getType() {
        return AccountManager2.getInstance().getNetType();
    }

    public int getNetworkType() {
        return AccountManager2.getInstance().getNetType();
    }
}
