/*
 * Static helpers that build strings, either by plain concatenation or by appending to a caller's
 * StringBuilder, do small integer and float arithmetic, and wrap common Android calls for SQLite,
 * toasts, logging and view inflation. No state is kept between calls, and each method works only
 * on its arguments, except openWritableDatabase, which reaches the database through the
 * application object. Methods that take a StringBuilder change the builder they receive, so any
 * text already in it also ends up in their result.
 */
package app.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.microsoft.identity.common.java.logging.Logger;
import com.belmenix.audit.NMKApplication;

import app.core.listeners.BaseToolbarActivity;
import app.database.tables.AuditDatabase;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

public class AppUtils {
    public static String concatStringInt(final String string, final int n) {

        return string + n;
    }

    /**
     * Operands join left to right as strings, so ("a", 1, "b", 2) gives "a1b2" and the numbers are
     * never added.
     */
    public static String concatMixedParts(final String s, final int i, final String s2, final int j) {

        return s + i + s2 + j;
    }

    public static String concatStringLong(final String string, final long n) {

        return string + n;
    }

    /**
     * Shifts n by n2, scales the result by n3, then adds n4: (5, 2, 3, 1) gives (5-2)*3+1 = 10.
     */
    public static float scaleAndOffset(final float n, final float n2, final float n3, final float n4) {

        return (n - n2) * n3 + n4;
    }

    /**
     * Multiplying before dividing means integer truncation happens only once: (7, 3, 2, 1) gives
     * 21/2+1 = 11. An n3 of zero throws ArithmeticException, and a large n*n2 wraps around.
     */
    public static int proportionalOffset(final int n, final int n2, final int n3, final int n4) {

        return n * n2 / n3 + n4;
    }

    public static String concatUri(final String string, final Uri uri) {

        return string + uri;
    }

    public static String concatFragment(final String s, final Fragment fragment, final String s2) {

        return s + fragment + s2;
    }

    public static String concatStrings(final String string, final String string2) {

        return string + string2;
    }

    public static String concatThreeStrings(final String s, final String s2, final String s3) {

        return s + s2 + s3;
    }

    /**
     * Appends after whatever the builder already holds, so with "x" inside, (5, "y") returns "x5y"
     * and the builder keeps that text.
     */
    public static String appendIntAndString(final StringBuilder stringBuilder, final int n, final String string) {

        stringBuilder.append(n);
        stringBuilder.append(string);
        String s = stringBuilder.toString();
        return s;
    }

    public static String appendTwoStrings(final StringBuilder stringBuilder, final String str, final String str2) {

        stringBuilder.append(str);
        stringBuilder.append(str2);
        String s = stringBuilder.toString();
        return s;
    }

    public static String appendThreeStrings(final StringBuilder stringBuilder, final String str, final String str2, final String str3) {

        stringBuilder.append(str);
        stringBuilder.append(str2);
        stringBuilder.append(str3);
        return stringBuilder.toString();
    }

    /**
     * The whole builder text is the first Logger.verbose argument and s is the second, and the
     * same text is returned.
     */
    public static String appendAndLogVerbose(final StringBuilder stringBuilder, final String str, final String str2, final String s) {

        stringBuilder.append(str);
        stringBuilder.append(str2);
        String key = stringBuilder.toString();
        Logger.verbose(key, s);
        return key;
    }

    public static String appendParserPosition(final XmlPullParser xmlPullParser, final StringBuilder stringBuilder, final String string) {

        stringBuilder.append(xmlPullParser.getPositionDescription());
        stringBuilder.append(string);
        String s = stringBuilder.toString();
        return s;
    }

    public static StringBuilder newBuilderWith(final String s) {

        StringBuilder sb = new StringBuilder();
        return sb.append(s);
    }

    /**
     * (2, 3, 4, 5) gives (2*3+4)*5 = 50, and overflow wraps silently in long arithmetic.
     */
    public static long scaleLongAffine(final long a, final long x, final long x2, final long x3) {

        return (a * x + x2) * x3;
    }

    /**
     * Returns a fresh builder instead of a String, so the caller can keep appending to it.
     */
    public static StringBuilder newBuilderFromIntParts(final String s, final int i, final String s2) {

        StringBuilder sb = new StringBuilder();
        return sb.append(s).append(i).append(s2);
    }

    public static StringBuilder newBuilderFromTwo(final String s, final String s2) {

        StringBuilder sb = new StringBuilder();
        return sb.append(s).append(s2);
    }

    public static StringBuilder newBuilderFromThree(final String s, final String s2, final String s3) {

        StringBuilder sb = new StringBuilder();
        return sb.append(s).append(s2).append(s3);
    }

    // Starts a transaction on the database and hands back an empty list for the caller to fill.
    public static ArrayList beginTransactionList(final SQLiteDatabase sqLiteDatabase) {

        ArrayList list = new ArrayList();
        // The caller must later call endTransaction on this thread, after setTransactionSuccessful
        // if the changes should be kept; otherwise they roll back.
        sqLiteDatabase.beginTransaction();
        return list;
    }

    public static Calendar getCalendarColumn(final Cursor cursor, final String columnName) {

        // getColumnIndex yields -1 for a name that is not in the query, so the name must match a
        // selected column.
        return DateUtils.parseCalendar(cursor.getString(cursor.getColumnIndex(columnName)));
    }

    /**
     * Runs the four statements in order with no transaction of its own. If one throws, the later
     * ones are skipped and the earlier ones stay applied, unless the caller wrapped this call in a
     * transaction.
     */
    public static void execStatements(final SQLiteDatabase sqLiteDatabase, final String sqlStatement, final String sqlStatement2, final String sqlStatement3, final String sqlStatement4) {

        sqLiteDatabase.execSQL(sqlStatement);
        sqLiteDatabase.execSQL(sqlStatement2);
        sqLiteDatabase.execSQL(sqlStatement3);
        sqLiteDatabase.execSQL(sqlStatement4);
    }

    public static void showResourceToast(final BaseToolbarActivity baseToolbarActivity, final int n, final BaseToolbarActivity context, final int duration) {

        // The text comes from the first activity's resources, while the second activity serves as
        // the toast's context.
        Toast.makeText(context, baseToolbarActivity.getString(n), duration).show();
    }

    public static void appendWithChar(final StringBuilder stringBuilder, final String str, final char c, final String str2) {

        stringBuilder.append(str);
        // append(char) adds the character itself, not its numeric code.
        stringBuilder.append(c);
        stringBuilder.append(str2);
    }

    public static void appendAndLogTagged(final StringBuilder stringBuilder, final String str, final String str2, final String s) {

        stringBuilder.append(str);
        stringBuilder.append(str2);
        Logger.verbose(stringBuilder.toString(), s);
    }

    public static SQLiteDatabase openWritableDatabase() {

        // getWritableDatabase can create or upgrade the database on its first call, so this call
        // may block.
        return AuditDatabase.getInstance(NMKApplication.getInstance()).getWritableDatabase();
    }

    public static View inflateView(final ViewGroup viewGroup, final int n, final ViewGroup viewGroup2, final boolean b) {

        // Uses the first group's context and the second group as parent. When b is true the layout
        // is attached, and inflate returns viewGroup2 instead of the new view.
        return LayoutInflater.from(viewGroup.getContext()).inflate(n, viewGroup2, b);
    }

    public static String concatLongString(final long l, final String string) {

        // The long is converted to text first, so (42, "ms") gives "42ms".
        return l + string;
    }
}
