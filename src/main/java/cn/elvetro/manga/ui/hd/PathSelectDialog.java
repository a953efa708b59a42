/*
 * Resizable dialog in which the user types a directory path. The positive button checks the text
 * in order: it must not be empty, must exist, must be a directory and must be readable, and each
 * failure shows its own toast. A path that passes every check goes to the directory picker through
 * the listener. setPath fills the field, puts the cursor at the end and asks for the keyboard.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.R;

import java.io.File;

public class PathSelectDialog extends ResizableDialog {
    private EditText pathInput;
    private SelectListener listener;
    /**
     * A single click handler serves both buttons and tells them apart by view id.
     */
    private ButtonClickListener clickListener = new ButtonClickListener();

    public PathSelectDialog(Context context) {
        super(context);
    }

    /**
     * The checks stop at the first failure. For example, a path to an existing regular file passes
     * the exists check and fails the isDirectory check.
     */
    static void submitPath(PathSelectDialog dialog) {
        String path = dialog.pathInput.getText().toString();
        if (TextUtils.isEmpty(path)) {
            int resId = 2131690215;
            dialog.showToast(resId);
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            int resId = 2131690218;
            dialog.showToast(resId);
            return;
        }
        if (!file.isDirectory()) {
            int resId = 2131690217;
            dialog.showToast(resId);
            return;
        }
        if (!file.canRead()) {
            int resId = 2131690216;
            dialog.showToast(resId);
            return;
        }

        SelectListener listener = dialog.listener;
        if (listener != null) {
            // The listener has to be an HDActivitySelectDirectory.DirectoryDialogListener, whose
            // directory receives the path. When no listener is set, a valid path goes nowhere.
            HDActivitySelectDirectory.confirmPath(((HDActivitySelectDirectory.DirectoryDialogListener) listener).directory, path);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493124);

        Window window = getWindow();
        // The keyboard shows when the dialog opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView titleView = (TextView) findViewById(R.id.title);
        // pathInput is only assigned here, so setPath must not run before onCreate.
        pathInput = (EditText) findViewById(2131296888);
        Button positiveButton = (Button) findViewById(2131297224);
        Button negativeButton = (Button) findViewById(2131296473);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
    }

    private void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void setPath(String path) {
        pathInput.setText(path);
        Editable editable = pathInput.getText();
        if (editable instanceof Spannable) {
            Spannable span = editable;
            // Placing the selection at the text length puts the cursor after the last character,
            // so typing continues the path.
            Selection.setSelection(span, editable.length());
        }
        // SHOW_IMPLICIT asks the input method to show the keyboard for the path field.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");
        imm.showSoftInput(pathInput, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The positive case has no break, so it falls into the negative case. The dialog
                // is dismissed after submitPath whether or not the path passed its checks.
                case 2131297224:
                    submitPath(PathSelectDialog.this);
                case 2131296473:
                    break;
                default:
                    return;
            }
            dismiss();
        }
    }

    /**
     * The interface declares no methods; submitPath relies on the concrete type of the listener
     * instead.
     */
    public interface SelectListener {
    }
}
