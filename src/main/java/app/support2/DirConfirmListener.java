/*
 * Handles the OK button of the typed-path dialog: it strips trailing slashes, ignores empty input,
 * and hands a path that FileUtil.isPathValid accepts to DirPicker.applyDirectory, otherwise
 * showing an error toast.
 */
package app.support2;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import java.io.File;


class DirConfirmListener implements DialogInterface.OnClickListener{
    final EditText input;
    final DirPicker picker;

    DirConfirmListener(DirPicker dirPicker, EditText editTextPath){
        picker = dirPicker;
        input = editTextPath;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        String static_path = input.getText().toString();
        // The regex removes every trailing slash, so "/sdcard/Books//" becomes "/sdcard/Books",
        // and input made only of slashes becomes empty and is ignored.
        static_path = static_path.replaceAll("/+$", "");
        if (TextUtils.isEmpty(static_path)) {
            return;
        }
        if (FileUtil.isPathValid(static_path)) {
            // remove ending slash
            String cutPath = static_path;
            if (static_path.endsWith(File.separator)) {
                cutPath = cutPath.substring(0, cutPath.length() - 1);
            }
            picker.applyDirectory(cutPath);
        } else {
            picker.showToast(picker.activity.getString(2131690872));
        }
    }
}
