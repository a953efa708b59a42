/*
 * Shows a dialog inflated from dialog_edit_new_limit whose OK button runs a listener supplied by
 * the caller. setClickListener must be called before the view is created, because onViewCreated
 * hands the current listener to the button only once; a null listener leaves the button without a
 * handler.
 */
package cn.elvetro.manga.md.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class FragmentDialogEditWarning extends DialogFragment {
    private View.OnClickListener clickListener;

    public FragmentDialogEditWarning() {
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_new_limit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView check_btn = (TextView) view.findViewById(R.id.btnOk);
        check_btn.setOnClickListener(clickListener);
    }
}
