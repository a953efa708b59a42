package cn.elvetro.manga.md.fragment;

import android.app.Dialog;
import android.view.WindowManager;

/**
 * Full-screen dialog fragment that dims the screen behind its content.
 */
public class FragmentBlur extends FullScreenDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
