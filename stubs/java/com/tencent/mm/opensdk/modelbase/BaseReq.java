// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat is never installed here.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
