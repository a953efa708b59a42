package cn.elvetro.manga.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks before loading pictures over a connection below the reader's setting; on consent the
 * listener gets the current connection as the new limit.
 */
public class NetworkTipHelper {
    public static final int REFER_HD_RECOM = 145;

    public interface NetworkTipListener {
        void onNetCondChanged(int id, int netProvider, int netCond);
    }

    public static void showTip(Activity activity, final int id, final int netProvider, boolean cancelable,
            final NetworkTipListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("当前不是WiFi网络，继续加载将使用移动数据流量。")
                .setCancelable(cancelable)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNetCondChanged(id, netProvider, AccountManager2.getInstance().getNetCond());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
