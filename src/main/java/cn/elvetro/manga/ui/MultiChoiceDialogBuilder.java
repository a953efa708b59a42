package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * AlertDialog builder that keeps the checked state of its multi-choice items, so the button
 * listeners can read it through getChoices.
 */
public class MultiChoiceDialogBuilder extends AlertDialog.Builder {

    public static class ChoiceItem {
        public CharSequence text;
        public boolean checked;
    }

    /**
     * Free for the caller, e.g. the preference key that the checked state is saved under.
     */
    public String title;

    private ChoiceItem[] choices;

    public MultiChoiceDialogBuilder(Context context) {
        super(context);
    }

    public ChoiceItem[] getChoices() {
        return choices;
    }

    @Override
    public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                                   final DialogInterface.OnMultiChoiceClickListener listener) {
        choices = new ChoiceItem[items.length];
        for (int i = 0; i < items.length; i++) {
            choices[i] = new ChoiceItem();
            choices[i].text = items[i];
            choices[i].checked = checkedItems != null && checkedItems[i];
        }
        return super.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                choices[which].checked = isChecked;
                if (listener != null) {
                    listener.onClick(dialog, which, isChecked);
                }
            }
        });
    }
}
