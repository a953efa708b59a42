/*
 * Network delegate that sets the inherited retry count to zero.
 */
package net.taltarex;

import android.content.Context;

import app.network.unified.UnifiedNetworkDelegate;

public class EnvSettings extends UnifiedNetworkDelegate {
    public EnvSettings(Context applicationContext) {
        super(applicationContext);
        // Runs after the superclass constructor, so it replaces whatever value that constructor
        // set.
        retryCount = 0;
    }
}
