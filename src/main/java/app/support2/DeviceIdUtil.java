/*
 * Builds a per-device identifier once and keeps it in a static field that getDeviceId reads, so it
 * returns an empty string until initDeviceId has run. initDeviceId collects the hardware serial
 * and the Wi-Fi MAC, and makes sure a random number is saved in a .asset file under the base
 * directory. The serial and MAC are hashed together when either exists; otherwise the saved number
 * is hashed.
 */
package app.support2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.PathConfig;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceIdUtil {
    private static String deviceId = "";

    public static void initDeviceId(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();

        String SERIAL = Build.SERIAL;
        String MAC = wifiInfo.getMacAddress();

        // Android returns this fixed placeholder when the real MAC is hidden, so the network
        // interfaces are searched for wlan0 instead.
        if ("02:00:00:00:00:00".equals(MAC)) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0"))
                        continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        break;
                    }

                    StringBuilder macText = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints each byte as two uppercase hex digits, with negative bytes
                        // shown unsigned, so {0x0A, 0xFF} gives "0A:FF:" before the trailing colon
                        // is removed.
                        macText.append(String.format("%02X:", b));
                    }

                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                    }
                    MAC = macText.toString();
                    break;
                }
            } catch (Exception ignore) {
            }

            if ("02:00:00:00:00:00".equals(MAC)) {
                MAC = "";
            }
        }

        String assetFilePath = String.format("%s/%s", PathConfig.getBaseDir(), ".asset");
        String asset = FileUtil.readTextFromPath(assetFilePath);

        if (TextUtils.isEmpty(asset)) {
            asset = Integer.toString((int)(100000000 * Math.random()));
            FileUtil.writeFile(assetFilePath, asset);
        }

        String devicestr = "";
        String features = "";

        // features records which sources were used: a serial with no MAC yields the suffix "S0",
        // and neither yields "00" on the asset hash.
        if (!TextUtils.isEmpty(SERIAL)) {
            devicestr = ui.ActivityLauncher.concat(devicestr, SERIAL);
            features += "S";
        } else {
            features += "0";
        }

        if (!TextUtils.isEmpty(MAC)) {
            devicestr = ui.ActivityLauncher.concat(devicestr, MAC);
            features += "M";
        } else {
            features += "0";
        }

        if (!TextUtils.isEmpty(devicestr)) {
            deviceId = BukaUtils.md5(devicestr) + features;
        } else if (!TextUtils.isEmpty(asset)) {
            deviceId = deviceId + BukaUtils.md5(asset) + features;
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
