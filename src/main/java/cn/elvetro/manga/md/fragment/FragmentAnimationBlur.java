/*
 * Blur dialog fragment that intercepts key code 4 on its dialog. Presses that
 * ImageLoader.isRepeatedClick reports as repeated are consumed and do nothing; any other press
 * dismisses the dialog through dismissFromBackKey.
 */
package cn.elvetro.manga.md.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import app.support.ImageLoader;
import app.support2.ScreenUtil;

public class FragmentAnimationBlur extends FragmentBlur {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.getDisplayHeight(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key listener is installed only when a dialog exists; without one, keys follow the
        // default handling.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != 4) {
                        return false;
                    }
                    if (ImageLoader.isRepeatedClick()) {
                        return true;
                    }
                    FragmentAnimationBlur.this.dismissFromBackKey();
                    return true;
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Calls FragmentBlur's dismiss directly, so this class's dismiss override and any subclass
     * override of it are bypassed.
     */
    public void dismissFromBackKey() {
        super.dismiss();
    }
}
