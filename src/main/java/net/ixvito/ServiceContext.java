/*
 * Network delegate that only passes the context to UnifiedNetworkDelegate.
 */
package net.ixvito;

import android.content.Context;

import app.network.unified.UnifiedNetworkDelegate;

public class ServiceContext extends UnifiedNetworkDelegate {
    public ServiceContext(Context context) {
        super(context);
    }
}
