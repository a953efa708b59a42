/*
 * Lets the user choose the app's download directory from an options dialog, then validates, saves
 * and announces the choice. showOptions builds the list by Android version and by whether a stored
 * data path exists; OptionClickListener maps the chosen index to the default external dir, the
 * stored path, a typed-path dialog or a directory-picker activity. Every route ends in
 * applyDirectory, and picker activities report back through onActivityResult. attach must be
 * called before use; detach clears the activity and the listener.
 */
package app.support2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.cache.ComicLibrary;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.AppDataLoader;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.ui.ActivitySelectDir;
import cn.elvetro.manga.ui.ActivitySelectDir2;

import java.io.File;
import java.util.Arrays;

/**
 * 下载目录拾取器
 */

public class DirPicker {
    private Listener listener;
    /**
     * Package-visible so DirConfirmListener can read strings from it; null after detach until the
     * next attach.
     */
    Activity activity;

    public interface Listener {
        void onDirChanged(String filePath, String downloadFilePath);
    }

    public DirPicker(){}

    /**
     * Static and given the picker, because DirConfirmListener keeps that same picker to apply the
     * typed path when OK is pressed.
     */
    static void showInputDialog(DirPicker dirPicker){

        EditText editTextPath = new EditText(dirPicker.activity);
        editTextPath.setSingleLine();

        AlertDialog.Builder builder = new AlertDialog.Builder(dirPicker.activity);
        builder.setView(editTextPath);
        builder.setTitle(2131690303);
        builder.setNegativeButton(2131689720, null);
        builder.setPositiveButton(2131689722, new DirConfirmListener(dirPicker, editTextPath));
        builder.show();
    }

    /**
     * 辅助toast显示
     * @param message message
     */
    final void showToast(String message){
        Toast t = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * 应用一个指定的目录
     */
    final boolean applyDirectory(String path) {
        // The old path is read before saving so that the library refresh and the listener receive
        // the previous directory.
        final String currentPath = AppPrefs.getInstance().getDownloadAppPath();
        // Picking the current directory counts as success and shows the same toast as a real
        // change, without saving anything.
        if (path.equals(currentPath)) {
            showToast(activity.getString(2131690871));
            return true; // same
        }

        // check folder valid
        boolean valid = false;
        String trimmedPath = FileUtil.trimTrailingSlash(path);

        // A path is usable only if a comicdata subfolder exists or can be created in it, e.g.
        // /sdcard/x needs /sdcard/x/comicdata.
        String comicDirPath = String.format("%s/%s", trimmedPath, "comicdata");
        File comicDir = new File(comicDirPath);
        if (comicDir.exists()) {
            valid = true;
        } else {
            try {
                valid = comicDir.mkdirs();
            } catch (SecurityException e) {
            }
        }

        if (valid) {
            // Checked after mkdirs, which may have just created the chosen directory itself as a
            // parent of comicdata.
            File pathDir = new File(path);
            valid = pathDir.exists() && pathDir.isDirectory()
                    && pathDir.canWrite();
        }

        if (valid) {
            // If saving the preference fails, no refresh runs and the listener is not called.
            if(!AppPrefs.getInstance().setDownloadAppPath(path)){
                showToast(activity.getString(2131690870));
                return false;
            }

            showToast(activity.getString(2131690871));

            // refresh path
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ComicLibrary.getInstance().refreshFiles(currentPath);
                }
            }).start();

            if (listener != null) {
                listener.onDirChanged(currentPath, path);
            }
            return true;
        }
        showToast(activity.getString(2131689934));
        return false;
    }

    /**
     * 选项被点击后的侦听器
     */
    private class OptionClickListener implements DialogInterface.OnClickListener {
        String path = "";

        public OptionClickListener(String path){
            this.path = path;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Indices follow the items array from showOptions: 0 is always the default path, 1 is
            // the stored path when one exists and otherwise the last entry, and 2 is listed only
            // when a stored path exists.
            switch (which) {
                case 0: // auto config path
                    applyDirectory(PathConfig.getAppExternalDir());
                    break;
                case 1:
                    if (TextUtils.isEmpty(path)) {
                        // With no stored path, index 1 is the custom entry on KitKat through
                        // pre-Q, which opens the typed-path dialog; before KitKat it is the repair
                        // entry, which opens ActivitySelectDir2 with a list filter.
                        if (BukaUtils.isKitKatOrLater()){
                            if(!BukaUtils.isAndroidQOrLater()) {
                                showInputDialog(DirPicker.this);
                            }
                        }
                        else {
                            Intent it = new Intent(activity, ActivitySelectDir2.class);
                            it.putExtra("list_filter_key", 1);
                            activity.startActivityForResult(it, 130);
                        }
                    } else {
                        applyDirectory(path);
                    }
                    break;
                case 2: {
                    // Index 2 is never listed on Android Q and later, so only older versions reach
                    // this case.
                    if (BukaUtils.isKitKatOrLater()) {
                        if(!BukaUtils.isAndroidQOrLater()) {
                            showInputDialog(DirPicker.this);
                        }
                    }
                    else{
                        Intent i = new Intent(activity, ActivitySelectDir.class);
                        activity.startActivityForResult(i, 130);
                    }
                }
                break;
            }
        }
    }

    /**
     * 显示选项
     */
    public void showOptions(){
        if(activity == null){
            return;
        }
        String[] hosts = PathConfig.serverHosts;
        String path = AppDataLoader.getInstance().getDataPath();
        String defaultPath = activity.getString(2131690832);
        String repairPath = activity.getString(2131690833);
        String setCustomPath = activity.getString(2131690830);
        String customPath = activity.getString(2131690831);
        String items[] = null;
        if (BukaUtils.isKitKatOrLater()) {
            if (TextUtils.isEmpty(path)) {
                items = new String[]{
                        defaultPath, customPath
                };
            } else {
                items = new String[]{
                        defaultPath, setCustomPath, customPath
                };
            }
            if(BukaUtils.isAndroidQOrLater()){
                // On Android Q and later the last (custom path) entry is dropped, e.g. default,
                // set-custom and custom become default and set-custom.
                items = Arrays.copyOf(items, items.length-1);
            }
        } else {
            if (TextUtils.isEmpty(path)) {

                items = new String[]{
                        defaultPath, repairPath
                };
            } else {
                items = new String[]{
                        defaultPath, setCustomPath, repairPath
                };
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items,new OptionClickListener(path));
        builder.setNegativeButton(activity.getString(2131689720), null);
        builder.show();
    }

    /**
     * attach activity
     * @param activity attach re-create后的activity
     */
    public void attach(Activity activity){
        this.activity = activity;
    }

    /**
     * on activity result
     * @param requestCode 请求code
     * @param resultCode 结果code
     * @param data 结果数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 130 with result 131 and a non-empty path_key extra changes the directory;
        // any other result is ignored.
        switch (requestCode) {
            case 130:
                if (131 == resultCode) {
                    String keyPath = data.getStringExtra("path_key");
                    if (!(TextUtils.isEmpty(keyPath))) {
                        applyDirectory(keyPath);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置侦听器
     * @param listener 侦听器对象
     */
    public void setListener(Listener listener){
        this.listener = listener;
    }

    public void detach(){
        this.activity = null;
        this.listener = null;
    }
}
