package app.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.DetailResult;

//卡密支付：输入卡号和卡密后，随订单走余额支付的请求
public class CardPayHandler extends BalancePayHandler {
    public CardPayHandler(Activity activity) {
        super(activity, true);
    }

    @Override
    protected void startRequest(final DetailResult detailResult) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_card_pay, null);
        final EditText number = view.findViewById(R.id.edit_card_number);
        final EditText pin = view.findViewById(R.id.edit_card_pin);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.card_pay)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PayResultInfo info = new PayResultInfo();
                        info.status = 3;
                        notifyResult(info, "");
                    }
                })
                .show();
        // 卡号或卡密为空时不关闭对话框
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText empty = TextUtils.isEmpty(number.getText()) ? number : TextUtils.isEmpty(pin.getText()) ? pin : null;
                if (empty != null) {
                    Toast.makeText(activity, empty.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                cardNo = number.getText().toString();
                cardPwd = pin.getText().toString();
                dialog.dismiss();
                CardPayHandler.super.startRequest(detailResult);
            }
        });
    }
}
