/*
 * Detects whether the screen has a display cutout and lets an activity draw into it; below O both
 * methods do nothing. On P and later, hasNotch reads notchSupported, which NotchLayoutRunnable
 * fills after being posted to the decor view, and enableNotchDisplay sets the platform short-edges
 * cutout mode. On O and O_MR1, both methods fall back to reflection and vendor system features,
 * tried in a fixed order.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SettingsHolder {

    /**
     * Cache for the check on P and later, shared by all callers. null means no answer yet, and
     * hasNotch posts a measurement only while it is null.
     */
    public static Boolean notchSupported = null;

    /**
     * Any failure, including the class being absent, yields false instead of an exception.
     */
    private static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            Class<?> cls = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = cls.getMethod("hasNotchInScreen");
            ret = (boolean) method.invoke(cls);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Returns true only when the reflected SystemProperties.getInt call returns exactly 1; a
     * reflection failure is printed and treated as 0.
     */
    private static boolean hasNotchSystemProperty() {
        int ret = 0;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            ret = (int) get.invoke(c, "", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret == 1;
    }

    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 9.0機種
            if (notchSupported == null) {
                View rootView = activity.getWindow().getDecorView();
                rootView.post(new NotchLayoutRunnable(rootView));
                // The first call schedules the measurement and returns at once, so it normally
                // reports false until the posted runnable has run; later calls return the cached
                // value.
                return notchSupported != null;
            }
            return notchSupported;
        } else {
            // Checks run in a fixed order and the first true one wins: the system property,
            // hasHuaweiNotch, the FtFeature flag, then a package-manager system feature.
            boolean ret = hasNotchSystemProperty();
            if (ret) {
                return true;
            }
            ret = hasHuaweiNotch(activity);
            if (ret) {
                return true;
            }
            ret = false;
            Class<?> ftFeatureCls = null;
            try {
                ftFeatureCls = activity.getClassLoader().loadClass("android.util.FtFeature");
                Method m = ftFeatureCls.getMethod("isFeatureSupport", int.class);
                boolean hasNotchInScreen = (boolean) m.invoke(ftFeatureCls, 0x00000020);
                ret = hasNotchInScreen;
            } catch (Throwable e) {
            }
            if (ret) {
                return true;
            }
            ret = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (ret) {
                return true;
            }
            return false;
        }
    }

    /**
     * Applies only the first two mechanisms that hasNotch checks; devices matched only through
     * FtFeature or the system feature get no window change below P.
     */
    public static void enableNotchDisplay(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        } else {
            // A property match applies extra window flags through reflection and returns without
            // trying the next mechanism.
            if (hasNotchSystemProperty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Method method = null;
                    try {
                        method = Window.class.getMethod("addExtraFlags", int.class);
                        method.invoke(activity.getWindow(), Integer.parseInt("700", 16));
                    } catch (Exception ex) {
                    }
                }
                return;
            }

            if (hasHuaweiNotch(activity)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    try {
                        Class clazz = Class.forName("com.huawei.android.view.LayoutParamsEx");
                        Constructor con = clazz.getConstructor(WindowManager.LayoutParams.class);
                        Object layoutParamsExObj = con.newInstance(lp);
                        Method method = clazz.getMethod("addHwFlags", int.class);
                        method.invoke(layoutParamsExObj, 0x00010000);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

}
