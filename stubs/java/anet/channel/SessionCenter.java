// Stand-in for the Alibaba network SDK (anet.channel): plain local versions of the helpers the vendored network code calls; nothing is monitored or reported.
package anet.channel;

import android.content.Context;

// There are no long-lived sessions to set up.
public class SessionCenter {
    public static void init(Context context) {
    }
}
