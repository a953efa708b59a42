// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat is never installed here.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(byte[] imageData) {
        this.imageData = imageData;
    }
}
