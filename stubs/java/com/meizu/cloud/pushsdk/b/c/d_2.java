// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): nothing registers or is delivered.
package com.meizu.cloud.pushsdk.b.c;

import java.lang.reflect.Method;

// j(): reads a system property ("" when there is none); y(): whether an optional
// download-setting flag is on — none is switched on here.
public class d_2 {
    public static String j(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean y(int flag) {
        return false;
    }
}
