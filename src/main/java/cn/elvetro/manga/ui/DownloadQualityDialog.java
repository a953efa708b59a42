/*
 * Decides whether the current user level meets the network mode set for online reading or for
 * downloads, and tells a QualityCallback the outcome. A sufficient level returns at once through
 * onSufficient with the required mode. A user at level 0 triggers onInsufficient right away, along
 * with a not-logged-in notice whose OK button leads to onConfirm. Other levels get a notice with
 * one checkable item, whose text depends on type and level. That notice's buttons are wired to
 * QualityConfirmListener and ConfirmClickListener.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AppPrefs;

public class DownloadQualityDialog {

    /**
     * Outcome hooks: onSufficient carries the required mode, onInsufficient is called here only
     * from the level 0 branch, and onConfirm is reached through PicQualityCancelListener.
     */
    public interface QualityCallback {
        void onSufficient(int type, int index, int networkMode);

        void onInsufficient(int type, int index);

        void onConfirm();
    }

    /**
     * Checks the user's level against the required network mode and, if it is too low,
     * shows a notice dialog. Reports the outcome through the callback.
     *
     * @param type 1 = online, otherwise download
     * @param index passed back to the callback
     * @param isLogined when set, the dialog may offer the "no remind" checkbox
     * @param listener quality callback
     */
    public static void showQualityDialog(Context context,
                                         int type, int index, boolean isLogined,
                                         QualityCallback listener) {
        // Without a callback there is nothing to report, so no dialog is shown either.
        if (listener == null) {
            return;
        }

        // User level and required mode are compared as plain numbers: level 2 against mode 3 fails
        // and shows a notice, while level 3 against mode 3 passes and onSufficient receives 3.
        int userLevel = AccountManager2.getInstance().getUserLevel();
        int requiredLevel;
        if (type == 1) {
            // Online
            requiredLevel = AppPrefs.getInstance().getMobNetworkOnLineMode(context);
        } else {
            // Download
            requiredLevel = AppPrefs.getInstance().getDownloadNetworkMode(context);
        }

        // User has sufficient level
        if (userLevel >= requiredLevel) {
            listener.onSufficient(type, index, requiredLevel);
            return;
        }

        // Not logged in
        if (userLevel == 0) {
            // The caller hears about the shortfall before the dialog appears, not after the user
            // answers; the cancel button has no listener and only closes the dialog.
            listener.onInsufficient(type, index);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.config_notlogin2));
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.ok),
                    new PicQualityCancelListener(listener));
            builder.setNegativeButton(context.getString(R.string.cancel), null);
            builder.show();
        } else {
            // Logged in but insufficient level
            int messageResId = R.string.no_download_privilege_config_nologin;

            // The message starts as the generic no-privilege text and is narrowed by level. For
            // online use, level 1 keeps that default; for downloads, level 1 gets its own text.
            if (type == 1) {
                if (userLevel == 3) {
                    messageResId = R.string.no_online_privilege_config_vip_low;
                } else if (userLevel == 2) {
                    messageResId = R.string.no_online_privilege_config_coin_low;
                }
            } else {
                if (userLevel == 3) {
                    messageResId = R.string.no_download_privilege_config_vip_low;
                } else if (userLevel == 2) {
                    messageResId = R.string.no_download_privilege_config_coin_low;
                } else if (userLevel == 1) {
                    messageResId = R.string.no_download_privilege_config_nologin2;
                }
            }

            String[] items = new String[]{
                    context.getString(R.string.showNoMsgAgain)
            };

            // A null checked array leaves the showNoMsgAgain item unchecked; items and checks are
            // replaced below only when the no-remind variant applies.
            boolean[] checkedItems = null;
            MultiChoiceDialogBuilder builder1 = new MultiChoiceDialogBuilder(context);
            builder1.setTitle(R.string.notice);
            builder1.setCancelable(false);

            // The pre-checked no-remind item is offered only under all of these conditions: the
            // user is logged in and reading online, no default quality is set, and neither
            // autopicqualityflay in the application preferences nor autoPicQuality is true.
            // builder1.title is then set to autoPicQuality.
            if (isLogined && type == 1) {
                boolean hasSetPicQuality = AppPrefs.getInstance().getDefaultQuality(context) != 0;
                if (!hasSetPicQuality
                        && !PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                        .getBoolean("autopicqualityflay", false)
                        && !PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("autoPicQuality", false)) {
                    String[] items1 = new String[1];
                    items1[0] = context.getString(R.string.config_noremind);
                    boolean[] checkedItems1 = new boolean[1];
                    checkedItems1[0] = true;

                    items = items1;
                    checkedItems = checkedItems1;
                    builder1.title = "autoPicQuality";
                }
            }

            builder1.setMessage(messageResId);
            builder1.setMultiChoiceItems(items, checkedItems, null);
            // The positive listener receives builder1 together with the context, type, user level,
            // callback and index; the negative one gets only the callback, type and index.
            builder1.setPositiveButton(context.getString(R.string.defaultPicQuality),
                    new QualityConfirmListener(builder1, context, type, userLevel, listener, index));
            builder1.setNegativeButton(context.getString(2131690467),
                    new ConfirmClickListener(listener, type, index));
            builder1.show();
        }
    }
}
