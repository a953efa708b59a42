package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * Start-up network settings: each run begins on the main server host, the standby hosts are
 * only tried again after a failed request.
 */
public class NetConfig {
	public static void init(Context context) {
		PathConfig.hostCheckTime = 0;
		PathConfig.setHost(PathConfig.serverHosts[0]);
	}
}
