/*
 * Stand-in for the old Android support library (com.android.support, not served here), which
 * material-dialogs core 0.9.6.0 (served, used by the app) was built against. Only the members that
 * material-dialogs calls exist; they hand over to the AndroidX classes the app uses.
 */
package android.support.v4.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class DrawableCompat {

    public static Drawable wrap(Drawable drawable) {
        return androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, tint);
    }
}
