/*
 * Contract for the vendor push back ends that PushRegistry selects: init starts registration with
 * a Context, and disconnect is reached through disconnectProvider.
 */
package app.push;

import android.content.Context;

public interface PushProvider {
    public void init(Context context);
    public void disconnect();
}
