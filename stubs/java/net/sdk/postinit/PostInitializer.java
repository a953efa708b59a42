// Stand-in for the Alibaba network SDK's last init step (net.sdk.postinit): no SDK service to start, so init() does nothing.
package net.sdk.postinit;

import android.content.Context;

public class PostInitializer {
    public static void init(Context context) {
    }
}
