package app.util;

import android.content.Context;

import com.belmenix.audit.BuildConfig;
import com.belmenix.audit.R;

/** Small helpers the screens share. */
public final class AppUtils {

    private AppUtils() {
    }

    /** The app's name with its version, as the sign-up screens show it at their foot: "Audit 2.21.164 (61)". */
    public static String getAppTitle(Context context) {
        return context.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }
}
