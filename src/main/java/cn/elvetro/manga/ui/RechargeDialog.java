package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Map;

import cn.elvetro.common.payment.PriceInfo;

/**
 * Recharge dialog: the prices to pick from, and one button per way to pay (0 Alipay, 1 WeChat).
 * Cancelling it is reported to the callback.
 */
class RechargeDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    private final RadioGroup priceGroup;
    private final Button[] payButtons = new Button[2];
    private DialogCallback callback;

    RechargeDialog(Context context, PriceInfo priceInfo) {
        super(context);
        setTitle(priceInfo.title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 20, 30, 20);

        TextView contentView = new TextView(context);
        contentView.setText(priceInfo.content);
        layout.addView(contentView);

        priceGroup = new RadioGroup(context);
        for (int i = 0; i < priceInfo.prices.size(); i++) {
            Map<String, Object> price = priceInfo.prices.get(i);
            RadioButton button = new RadioButton(context);
            button.setId(i + 1);
            button.setText(String.valueOf(price.get("price_key_amount")));
            priceGroup.addView(button);
            if (Boolean.TRUE.equals(price.get("price_key_check"))) {
                priceGroup.check(button.getId());
            }
        }
        layout.addView(priceGroup);

        int[] payTypeNames = {R.string.pay_way_alipay, R.string.account_label_weixin};
        for (int i = 0; i < payButtons.length; i++) {
            payButtons[i] = new Button(context);
            payButtons[i].setText(payTypeNames[i]);
            payButtons[i].setOnClickListener(this);
            layout.addView(payButtons[i]);
        }
        setContentView(layout);
        setOnCancelListener(this);
    }

    void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int priceIndex = priceGroup.getCheckedRadioButtonId() - 1;
        if (callback == null || priceIndex < 0) {
            return;
        }
        for (int i = 0; i < payButtons.length; i++) {
            if (v == payButtons[i]) {
                callback.onDialogButtonClick(this, payButtons[i], priceIndex, i);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onDialogCancel(this);
        }
    }
}
