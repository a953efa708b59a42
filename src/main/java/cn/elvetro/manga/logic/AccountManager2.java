package cn.elvetro.manga.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

/**
 * Holds the device's current connection type and battery level. The connection type is 0 when
 * offline, 1..4 for 2G/3G/4G/5G mobile data and 6 for Wi-Fi, so callers compare it as a level;
 * every getter below reads the same value.
 */
public class AccountManager2 {
    public static final int NET_NONE = 0;
    public static final int NET_2G = 1;
    public static final int NET_3G = 2;
    public static final int NET_4G = 3;
    public static final int NET_5G = 4;
    public static final int NET_WIFI = 6;

    private static AccountManager2 instance = new AccountManager2();

    private Context context;

    private volatile int netType = NET_NONE;

    private String netTypeName = "";

    private int batteryLevel = -1;

    private BroadcastReceiver receiver;

    public static AccountManager2 getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        update(this.context);
    }

    /**
     * Follows connection changes and battery broadcasts from now on.
     */
    public void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    batteryLevel = scale > 0 ? level * 100 / scale : level;
                } else {
                    update(context);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public synchronized void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            netType = NET_NONE;
            netTypeName = "";
            return;
        }
        netTypeName = info.getTypeName();
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            netType = NET_WIFI;
            return;
        }
        netTypeName = info.getSubtypeName();
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = NET_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = NET_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                netType = NET_5G;
                break;
            default:
                netType = NET_3G;
                break;
        }
    }

    public int getNetType() {
        return netType;
    }

    public String getNetTypeName() {
        // NetworkInfo may give no type name; the name is then empty, as with no network
        return netTypeName == null ? "" : netTypeName;
    }

    public int getNetworkState() {
        return netType;
    }

    public int getNetCond() {
        return netType;
    }

    public int getState() {
        return netType;
    }

    public int getStatus() {
        return netType;
    }

    public int getCount() {
        return netType;
    }

    public int getLevel() {
        return netType;
    }

    public int getConnType() {
        return netType;
    }

    public int getConnectionType() {
        return netType;
    }

    public int getUnreadCount() {
        return netType;
    }

    public int getUserId() {
        return netType;
    }

    public int getUserLevel() {
        return netType;
    }

    public String getBatteryText() {
        return batteryLevel < 0 ? "" : batteryLevel + "%";
    }
}
