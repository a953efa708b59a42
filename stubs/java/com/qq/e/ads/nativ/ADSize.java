// Stand-in for the Tencent GDT ad SDK (com.qq.e): there is never an ad to show, every load ends in onNoAD.
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
