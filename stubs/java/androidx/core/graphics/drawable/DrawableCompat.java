/*
 * Stand-in for androidx.core.graphics.drawable.DrawableCompat (androidx.core): on the framework
 * versions this app runs on, a Drawable tints itself, so wrap and unwrap hand back the same one.
 */
package androidx.core.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class DrawableCompat {
    private DrawableCompat() {
    }

    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static <T extends Drawable> T unwrap(Drawable drawable) {
        return (T) drawable;
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }
}
