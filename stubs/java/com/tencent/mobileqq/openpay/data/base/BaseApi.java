// Stand-in for the QQ wallet OpenPay SDK (com.tencent.mobileqq.openpay): QQ is never installed here, so no payment is made.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {
    public String appId;

    public abstract boolean checkParams();
}
