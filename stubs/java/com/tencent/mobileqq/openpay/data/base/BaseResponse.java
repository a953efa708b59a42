// Stand-in for the QQ wallet OpenPay SDK (com.tencent.mobileqq.openpay): QQ is never installed here, so no payment is made.
package com.tencent.mobileqq.openpay.data.base;

import android.os.Bundle;

public abstract class BaseResponse {
    // unpaid unless the bundle says otherwise
    public int retCode = -9999999;
    public String retMsg;

    public void toBundle(Bundle bundle) {
        bundle.putInt("retCode", retCode);
        bundle.putString("retMsg", retMsg);
    }

    public void fromBundle(Bundle bundle) {
        retCode = bundle.getInt("retCode", retCode);
        retMsg = bundle.getString("retMsg");
    }
}
