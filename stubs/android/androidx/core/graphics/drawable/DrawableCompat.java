/*
 * Stand-in for androidx's DrawableCompat (an AAR, not on a Maven class path): the framework's
 * Drawable already tints.
 */
package androidx.core.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void setTint(Drawable drawable, int color) {
        drawable.setTint(color);
    }
}
