// Stand-in for the QQ wallet OpenPay SDK (com.tencent.mobileqq.openpay): QQ is never installed here, so no payment is made.
package com.tencent.mobileqq.openpay.data.pay;

import android.os.Bundle;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String serialNumber;
    public String payChannel;

    public boolean isPayByWeChat() {
        return "WeChat".equals(payChannel);
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("serialNumber", serialNumber);
        bundle.putString("payChannel", payChannel);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        serialNumber = bundle.getString("serialNumber");
        payChannel = bundle.getString("payChannel");
    }
}
