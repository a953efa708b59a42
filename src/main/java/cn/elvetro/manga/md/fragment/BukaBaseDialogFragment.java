/*
 * Dialog fragment base that keeps its host activity as a listener when the activity implements
 * DialogDetachListener, reports this dialog to it on detach, then drops the reference so no
 * detached activity stays held.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.app.DialogFragment;

public class BukaBaseDialogFragment extends DialogFragment {
    protected DialogDetachListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DialogDetachListener) {
            listener = (DialogDetachListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener.onDialogDetached(this);
        }
        listener = null;
    }

    public interface DialogDetachListener {
        void onDialogDetached(BukaBaseDialogFragment bukaBaseDialogFragment);
    }
}
