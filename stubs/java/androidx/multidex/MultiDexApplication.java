/*
 * Stand-in for androidx.multidex.MultiDexApplication (androidx.multidex, an AAR that no reachable
 * registry serves). On the platform versions this app runs on the runtime loads every dex itself,
 * so it is the framework's Application.
 */
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
