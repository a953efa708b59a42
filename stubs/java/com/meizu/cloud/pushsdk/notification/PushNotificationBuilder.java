// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): nothing registers or is delivered.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private String clickPackageName;

    public String getClickPackageName() {
        return clickPackageName;
    }
}
