// Stand-in for the QQ wallet OpenPay SDK (com.tencent.mobileqq.openpay): QQ is never installed here, so no payment is made.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
