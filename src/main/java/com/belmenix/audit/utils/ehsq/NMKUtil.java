/*
 * Helpers for audit report files, media paths and audit item statuses. Report PDFs sit as
 * audit<id>.pdf in a reports folder under the app's internal files directory, and
 * cleanupReportFiles deletes those whose audit row is missing or archived. The status helpers map
 * a status to its index in an ordered options list, and from that index to one of six circle
 * drawables or colour names: blue, green, red, yellow, grey and pink. Other helpers read a
 * parallel per-status colour list instead. Unknown values fall back to blue, and status lists are
 * stored as one comma-separated string.
 */
package com.belmenix.audit.utils.ehsq;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import app.database.tables.AuditDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NMKUtil {

    /**
     * Builds the path only; the file itself is not created. It makes the reports folder first so a
     * writer can open the path directly. For example, auditId 42 gives reports/audit42.pdf, while
     * a negative id gives a name such as audit-5.pdf, which the cleanup pattern does not match.
     */
    public static File getReportPdfFile(long auditId) {
      Context context = NMKApplication.getContext();
      File reportsDir = getReportsDir(context);

      if (!reportsDir.exists()) {
        reportsDir.mkdirs();
      }

      String filename = "audit" + auditId + ".pdf";

      return new File(reportsDir, filename);
    }

    public static void cleanupReportFiles() {
      Context context = NMKApplication.getContext();
      // The pattern is anchored at both ends, so find() succeeds only on whole names like
      // audit42.pdf, and the digit group is the audit id.
      Pattern reportFilePattern = Pattern.compile("^audit(\\d+)\\.pdf$");
      SQLiteDatabase database = AuditDatabase.getInstance(context)
              .getReadableDatabase();

      // listFiles returns null when the folder does not exist or cannot be read, which means there
      // is nothing to clean.
      File[] files = getReportsDir(context).listFiles();

      if (files == null) {
        return;
      }

      for (File file : files) {
        Matcher matcher = reportFilePattern.matcher(file.getName());

        if (!matcher.find()) {
          continue;
        }

        // The digits are parsed as a long; a name with more digits than a long can hold makes
        // parseLong throw.
        long auditId = Long.parseLong(matcher.group(1));

        // A report is kept only while its audit row exists and is not archived, so archiving an
        // audit lets its PDF be removed on the next cleanup.
        if (!auditStillExists(database, auditId)) {
          file.delete();
        }
      }
    }

    /**
     * COUNT(*) always yields exactly one row, so moveToFirst always lands on a row and getInt(0)
     * is the number of matching non-archived audits. The try-with-resources closes the cursor.
     */
    private static boolean auditStillExists(SQLiteDatabase database, long auditId) {
      String[] projection = new String[]{"COUNT(*)"};
      String selection = "audit__id = ? AND audit_archived = 0";
      String[] selectionArgs = new String[]{auditId + ""};

      try (Cursor cursor = database.query("audit", projection, selection,
          selectionArgs, null, null, null)) {
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        return count > 0;
      }
    }

    private static File getReportsDir(Context context) {
      return new File(context.getFilesDir(), "reports");
    }



    /**
     * Maps a status by its position in statusOptions to a fixed palette: 0 blue, 1 green, 2 red, 3
     * yellow, 4 gray and 5 pink. A status that is absent (index -1) or at position 6 or later gets
     * blue. For example, with options Open, Done, Failed, the status Failed is at index 2, so the
     * result is the red drawable.
     */
    public static int getDrawableForStatus(final Context context, final String status, final List<String> statusOptions) {
        final Resources resources = context.getResources();

        int drawableId = R.drawable.shape_circle_blue;
        switch (statusOptions.indexOf(status)) {
            case 0:
                drawableId = R.drawable.shape_circle_blue;
                break;
            case 1:
                drawableId = R.drawable.shape_circle_green;
                break;
            case 2:
                drawableId = R.drawable.shape_circle_red;
                break;
            case 3:
                drawableId = R.drawable.shape_circle_yellow;
                break;
            case 4:
                drawableId = R.drawable.shape_circle_gray;
                break;
            case 5:
                drawableId = R.drawable.shape_circle_pink;
                break;
            default:
                drawableId = R.drawable.shape_circle_blue;
                break;
        }

        return drawableId;
    }

    public static String getStatusForColorAuditItem(final Context context, final String status, final List<String> statusOptions, final List<String> statusColor) {
        final Resources resources = context.getResources();
        // statusColor must run parallel to statusOptions; a status whose index is past the end of
        // statusColor throws. A status that is absent gives blue.
        final int index = statusOptions.indexOf(status);
        return index >= 0 ? statusColor.get(index) : "blue";
    }


    public static String getColorForStatus(final Context context, final String status, final List<String> statusOptions) {
      final Resources resources = context.getResources();
      String color = "blue";
      // Same palette as getDrawableForStatus, but as names. The grey spelling matches the key that
      // getDrawableForColor expects.
      switch (statusOptions.indexOf(status)) {
        case 0:
          color = "blue";
          break;
        case 1:
          color = "green";
          break;
        case 2:
          color = "red";
          break;
        case 3:
          color = "yellow";
          break;
        case 4:
          color = "grey";
          break;
        case 5:
          color = "pink";
          break;
        default:
          color = "blue";
          break;
      }
      return color;
    }

    public static String getColorForStatus(final Context context, final String status, final List<String> statusOptions, final List<String> color) {
      // Looks the colour up in a caller-supplied parallel list instead of the fixed palette,
      // falling back to blue for an unknown status.
      final int index = statusOptions.indexOf(status);
      return index >= 0 ? color.get(index) : "blue";
    }


    /**
     * The inverse of the three-argument getDrawableForStatus: a drawable id picks the option at
     * that palette slot, and an unknown id picks option 0. statusOptions must be long enough for
     * the chosen slot; an empty list always throws.
     */
    public static String getStatusFromColor(final Context context, final int color, final List<String> statusOptions) {
      String status;
      if (color == R.drawable.shape_circle_blue) {
        status = statusOptions.get(0);
      } else if (color == R.drawable.shape_circle_green) {
        status = statusOptions.get(1);
      } else if (color == R.drawable.shape_circle_red) {
        status = statusOptions.get(2);
      } else if (color == R.drawable.shape_circle_yellow) {
        status = statusOptions.get(3);
      } else if (color == R.drawable.shape_circle_gray) {
        status = statusOptions.get(4);
      } else if (color == R.drawable.shape_circle_pink) {
        status = statusOptions.get(5);
      } else {
        status = statusOptions.get(0);
      }
      return status;
    }


    public static int getDrawableForStatus(final Context context, final String status, final List<String> statusOptions, final List<String> statusColor) {
        final Resources resources = context.getResources();
        String color;
        int drawableId = R.drawable.shape_circle_blue;
        int index  = statusOptions.indexOf(status);
        // Only a status found in statusOptions reads its colour name. A missing status, or a
        // colour name outside the six known names, gives blue, and a null colour entry throws on
        // equals.
        if (index >= 0) {
            color = statusColor.get(index);
            if (color.equals("blue")) {
                drawableId = R.drawable.shape_circle_blue;
            } else if(color.equals("green")){
                drawableId = R.drawable.shape_circle_green;
            } else if(color.equals("red")){
                drawableId = R.drawable.shape_circle_red;
            } else if(color.equals("yellow")){
                drawableId = R.drawable.shape_circle_yellow;
            } else if(color.equals("grey")){
                drawableId = R.drawable.shape_circle_gray;
            } else if(color.equals("pink")){
                drawableId = R.drawable.shape_circle_pink;
            } else {
                drawableId = R.drawable.shape_circle_blue;
            }
        }


        return drawableId;
    }

    /**
     * Turns a colour name into its drawable, recognising the same six names that the colour
     * helpers produce. Any other name gives blue, and a null name throws because equals is called
     * on it.
     */
    public static int getDrawableForColor(final Context context, final String color) {
        int drawableId = R.drawable.shape_circle_blue;

        if (color.equals("blue")) {
            drawableId = R.drawable.shape_circle_blue;
        } else if(color.equals("green")){
            drawableId = R.drawable.shape_circle_green;
        } else if(color.equals("red")){
            drawableId = R.drawable.shape_circle_red;
        } else if(color.equals("yellow")){
            drawableId = R.drawable.shape_circle_yellow;
        } else if(color.equals("grey")){
            drawableId = R.drawable.shape_circle_gray;
        } else if(color.equals("pink")){
            drawableId = R.drawable.shape_circle_pink;
        } else {
            drawableId = R.drawable.shape_circle_blue;
        }

        return drawableId;
    }


    public static int getPositionForStatus(final Context context, final String status, final List<String> statusOptions) {
        final Resources resources = context.getResources();
        // indexOf returns the first match for duplicate statuses and -1 when the status is absent.
        int position = statusOptions.indexOf(status);


        return position;
    }

    // statuses behaves like csv
    public static ArrayList<String> decodeStatuses(final String statuses) {
        // split drops trailing empty pieces and removes one leading space per piece. For example,
        // Open, Done,Failed gives Open, Done and Failed, A,,B keeps an empty middle entry, and an
        // empty input gives one empty entry.
        final ArrayList<String> statusOptions = new ArrayList<String>();
        final String[] array = statuses.split(",");
        for (String string : array) {
            if (string.length() > 0 && string.charAt(0) == ' ') {
                string = string.substring(1, string.length());
            }
            statusOptions.add(string);
        }
        return statusOptions;
    }

    // statuses behaves like csv
    public static String encodeStatuses(final List<String> statuses) {
        String encoding = "";
        for (int i = 0; i < statuses.size(); i++) {
            // Commas are removed from each status so that decodeStatuses splits the result back
            // into the same number of entries. For example, Open and In, progress encode as Open,
            // In progress, and an empty list gives an empty string.
            final String status = statuses.get(i).replace(",", "");
            encoding += status;
            if (i != statuses.size() - 1) {
                encoding += ", ";
            }
        }
        return encoding;
    }

    public static String getDefaultStatuses(final Context context) {
        final Resources resources = context.getResources();
        final String[] defaultStatues = resources.getStringArray(R.array.default_statuses);
        String statuses = "";
        // Joins all but the last entry with a comma and a space, then appends the last one, giving
        // the same format as encodeStatuses. An empty array gives an empty string.
        for (int i = 0; i < defaultStatues.length - 1; i++) {
            statuses += defaultStatues[i] + ", ";
        }
        if (defaultStatues.length > 0) {
            statuses += defaultStatues[defaultStatues.length - 1];
        }

        return statuses;
    }

    public static String generateMediaFilename(Context context) {
        // A random UUID name under the media folder makes collisions unlikely; neither the folder
        // nor the file is created here.
        return new File(getMediaDir(context), UUID.randomUUID().toString()).toString();
    }

    public static File getMediaDir(Context context) {
        return new File(context.getFilesDir(), "media");
    }


    /**
     * Same six-colour palette as the other helpers, keyed directly by position; any position
     * outside 0 to 5 gives blue.
     */
    public static String getColorForStatus(final int position) {
        String color;


        switch (position) {
            case 0:
                color = "blue";
                break;
            case 1:
                color = "green";
                break;
            case 2:
                color = "red";
                break;
            case 3:
                color = "yellow";
                break;
            case 4:
                color = "grey";
                break;
            case 5:
                color = "pink";
                break;
            default:
                color = "blue";
                break;
        }

        return color;
    }


}
