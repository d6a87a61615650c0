package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.belmenix.audit.BuildConfig;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.providers.MediaFileProvider;

import java.util.Locale;
import java.util.UUID;

/**
 * Small UI helpers shared by the screens: the keyboard, rich text and opening media files.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** The app's name with its version, as the sign-up screens show it at their foot: "Audit 2.21.164 (61)". */
    public static String getAppTitle(Context context) {
        return context.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }

    /** Hides the soft keyboard from the focused view of the given activity. */
    public static void hideKeyboard(Context context) {
        // Without an activity there is no window to take the keyboard from, so nothing happens.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // When nothing has focus, the decor view still supplies the window token.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Prepares a stored text (a scope may be plain text or HTML) for an HTML view: no null, and
     * plain line breaks become HTML breaks.
     */
    public static String sanitizeText(String text) {
        if (text == null) {
            return "";
        }
        // "\r\n" is replaced first so that it becomes one break: "a\r\nb" gives "a<br>b", not
        // "a\r<br>b".
        return text.replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /** The MIME type of a media: the one it carries, else the one its file name or kind implies. */
    public static String getMimeType(RemoteMedia media) {
        // An empty content type counts as missing.
        if (media.getContentType() != null && !media.getContentType().isEmpty()) {
            return media.getContentType();
        }
        String name = media.getName();
        if (name != null && name.lastIndexOf('.') >= 0) {
            // The extension after the last dot, lowercased: "IMG.JPG" gives "jpg". A name ending
            // in a dot gives an empty extension, which finds no type and falls through.
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null) {
                return type;
            }
        }
        if ("photo".equals(media.getFileType())) {
            return "image/jpeg";
        }
        if ("audio".equals(media.getFileType())) {
            return "audio/*";
        }
        // The generic binary type is used when neither the name nor the kind gives one.
        return "application/octet-stream";
    }

    /** Opens a file of the app's files directory in an app that can show it. */
    public static void openFile(Context context, String path, String name, String mimeType) {
        Uri uri = MediaFileProvider.createUri(context, path, name, mimeType);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // The read grant lets the viewer open the content URI. A new task is needed when context
        // is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can show the type, only the file name is shown.
            Toast.makeText(context, name, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The id of this installation that the server receives with the sync events ("uuid"): kept in
     * the preferences, made when it is asked for with create (a full sync starts) and none is kept yet.
     */
    public static String getUniqueID(Context context, boolean create) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uniqueId = preferences.getString("unique_id", null);
        // Returns null while no id is kept and create is false. Once made, the same id is returned
        // on every later call.
        if (uniqueId == null && create) {
            uniqueId = UUID.randomUUID().toString();
            preferences.edit().putString("unique_id", uniqueId).apply();
        }
        return uniqueId;
    }
}
