package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import cn.elvetro.manga.logic.NameValue2;

/**
 * Dialog that offers a list of choices, each a name with a tip below it; picking one closes the
 * dialog.
 */
public class SingleChoiceDialog extends Dialog {

    public interface ChoiceCallback {
        void onSelected(int which);

        void onDismissed();

        void onCancel();
    }

    private ChoiceCallback callback;
    private RadioGroup choiceGroup;
    // 代码设置选中项时不回调
    private boolean selecting = false;

    public SingleChoiceDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_single_choice);
        choiceGroup = new RadioGroup(context);
        ((LinearLayout) findViewById(R.id.tv_dialog_title).getParent()).addView(choiceGroup);
        choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (selecting || checkedId == -1) {
                    return;
                }
                if (callback != null) {
                    callback.onSelected(group.indexOfChild(group.findViewById(checkedId)));
                }
                dismiss();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
    }

    public void setChoiceCallback(ChoiceCallback callback) {
        this.callback = callback;
    }

    public void setItems(ArrayList<NameValue2> items) {
        choiceGroup.removeAllViews();
        for (NameValue2 item : items) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setText(item.name + "\n" + item.value);
            choiceGroup.addView(button);
        }
    }

    public void setCheckedIndex(int index) {
        selecting = true;
        choiceGroup.check(choiceGroup.getChildAt(index).getId());
        selecting = false;
    }
}
