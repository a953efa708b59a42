// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat is never installed here.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode = ErrCode.ERR_COMM;
    public String errStr;
    public String transaction;
    public String openId;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errCode", ErrCode.ERR_COMM);
        errStr = bundle.getString("errStr");
        transaction = bundle.getString("transaction");
        openId = bundle.getString("openId");
    }

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
