package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.elvetro.manga.logic.AccountManager2;

/**
 * Lets the detail screen read or download chapters: on Wi-Fi at once, on a mobile connection
 * after the user agrees to use mobile data.
 */
class NetConditionPrompt {
    static final int TYPE_READ = 0;
    static final int TYPE_DOWNLOAD = 1;

    static void show(Activity activity, final int type, final int chapterId, boolean cancelable,
            final DetailGridListener listener) {
        final int netCond = AccountManager2.getInstance().getNetCond();
        if (netCond == AccountManager2.NET_WIFI || netCond == AccountManager2.NET_NONE) {
            // Without a connection the reader and the download queue report it themselves.
            listener.onNetConditionConfirmed(type, chapterId, -1);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("当前不是WiFi网络，继续将使用移动数据流量。")
                .setCancelable(cancelable)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNetConditionConfirmed(type, chapterId, netCond);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
}
