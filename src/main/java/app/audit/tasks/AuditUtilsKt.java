/*
 * Static helpers for audit report files, media paths, comma lists and colour lookups. Report PDFs
 * live in a "reports" folder under the app's files directory, named "audit" plus the audit's local
 * id plus ".pdf". getReportFile builds that name and deleteOrphanReports parses it back, so both
 * must keep the same pattern. The colour helpers map a value's position in a list, 0 to 5, to a
 * fixed colour name or circle drawable, with blue as the fallback.
 */
package app.audit.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;

import app.database.tables.AuditDatabase;
import app.support.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuditUtilsKt {

    /**
     * Deletes each report whose audit has no unarchived row in the audit table, so reports of
     * archived audits go too. If the reports directory is missing, listFiles returns null and
     * nothing happens.
     */
    public static void deleteOrphanReports() {

        Context appContext = NMKApplication.getContext();
        // Matches only exact names such as "audit42.pdf", capturing 42; other files are left
        // alone.
        Pattern pattern = Pattern.compile("^audit(\\d+)\\.pdf$");
        SQLiteDatabase database = AuditDatabase
                .getInstance(appContext).getReadableDatabase();
        File reportsDir = new File(appContext.getFilesDir(), "reports");
        File[] reportFiles = reportsDir.listFiles();
        if (reportFiles != null) {
            for (File f : reportFiles) {
                Matcher matcher = pattern.matcher(f.getName());
                if (matcher.find()) {
                    // A digit run too long for a long makes parseLong throw NumberFormatException,
                    // which ends the whole sweep.
                    long id = Long.parseLong(matcher.group(1));
                    Cursor c = database.query("audit", new String[]{"COUNT(*)"},
                            "audit__id = ? AND audit_archived = 0", new String[]{String.valueOf(id)},
                            null, null, null);
                    boolean exists;
                    try {
                        // COUNT(*) always returns one row, so moveToFirst succeeds; the finally
                        // block closes the cursor even if reading fails.
                        c.moveToFirst();
                        exists = c.getInt(0) > 0;
                    } finally {
                        c.close();
                    }
                    if (!exists) {
                        f.delete();
                    }
                }
            }
        }
    }

    /** Creates local file handle and path to report for audit locally */
    public static File getReportFile(final long id) {
        File dir = new File(NMKApplication.getContext().getFilesDir(), "reports");
        // Creates the reports directory on first use; only a handle is returned, and the PDF
        // itself is not created here.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String name = "audit" + id + ".pdf";
        File report = new File(dir, name);
        return report;
    }

    /** Splits a comma-list by comma and optionally a single following space */
    public static ArrayList<String> splitCommaList(String list) {
        ArrayList<String> values = new ArrayList<>();
        // split drops trailing empty pieces, so "a,b," gives [a, b], while an empty string gives
        // one empty entry; a null list throws.
        for (String s : list.split(",")) {
            // Only one leading space is removed: "a,  b" gives "a" and " b".
            if (s.length() > 0 && s.charAt(0) == ' ') s = s.substring(1);
            values.add(s);
        }
        return values;
    }

    /** Joins the values with ", ", dropping commas inside each value */
    public static String joinNames(List<String> names) {
        String s = "";
        for (int n = 0; n < names.size(); n++) {
            s = AppUtils.concatStrings(s, names.get(n).replace(",", ""));
            if (n != names.size() - 1) {
                s = AppUtils.concatStrings(s, ", ");
            }
        }
        return s;
    }

    /** Returns a new random file path inside the media directory */
    public static String newMediaFilePath(Context context) {
        File directory = AuditUtilsKt.getMediaDir(context);
        // The name is a bare random UUID with no extension, and the media directory is not created
        // here.
        return new File(directory, UUID.randomUUID().toString()).toString();
    }

    /**
     * keys and values are parallel lists. The value must occur in keys, because indexOf returns -1
     * otherwise and values.get(-1) throws IndexOutOfBoundsException.
     */
    public static String mapValueWithContext(Context context, String value,
                                             List<String> keys, List<String> values) {
        context.getResources();
        return values.get(keys.indexOf(value));
    }

    public static String colorNameForIndex(Context context, String value,
                                           List<String> values) {
        context.getResources();
        // A missing value (index -1) or any index above 5 falls to the default, "blue"; index 3
        // gives "yellow".
        switch (values.indexOf(value)) {
            case 1:
                return "green";
            case 2:
                return "red";
            case 3:
                return "yellow";
            case 4:
                return "grey";
            case 5:
                return "pink";
            case 0:
            default:
                return "blue";
        }
    }

    public static int getCircleDrawableForIndex(Context context,
                                                String value, List<String> values) {
        context.getResources();
        switch (values.indexOf(value)) {
            case 0:
                return R.drawable.shape_circle_blue;
            case 1:
                return R.drawable.shape_circle_green;
            case 2:
                return R.drawable.shape_circle_red;
            case 3:
                return R.drawable.shape_circle_yellow;
            case 4:
                return R.drawable.shape_circle_gray;
            case 5:
                return R.drawable.shape_circle_pink;
        }
        return R.drawable.shape_circle_blue;
    }

    public static String mapValueByIndex(String value,  List keys, List values) {
        return (String)values.get(keys.indexOf(value));
    }

    /**
     * Reverses colorNameForIndex: "grey" maps to the gray drawable, unknown names fall back to
     * blue, and a null value throws NullPointerException.
     */
    public static int getCircleDrawableForColor(String value) {
        if (value.equals("blue"))
            return R.drawable.shape_circle_blue;
        if (value.equals("green"))
            return R.drawable.shape_circle_green;
        if (value.equals("red"))
            return R.drawable.shape_circle_red;
        if (value.equals("yellow"))
            return R.drawable.shape_circle_yellow;
        if (value.equals("grey"))
            return R.drawable.shape_circle_gray;
        if (value.equals("pink"))
            return R.drawable.shape_circle_pink;
        return R.drawable.shape_circle_blue;
    }

    public static File getMediaDir(Context context) {
        return new File(context.getFilesDir(), "media");
    }

}
