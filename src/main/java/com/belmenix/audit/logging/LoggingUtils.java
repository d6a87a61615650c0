/*
 * Keeps a per-day text log in the app's private "log" folder and exports it as a zip. init must
 * run first, because every static file method reaches the folder through the stored application
 * context. updateLog stamps each entry with time, caller and action and appends it to today's
 * file. cleanupFiles removes a legacy folder on external storage and trims the log folder.
 * zipAndSendLogFile zips the folder on a background task behind a progress dialog, then posts the
 * zip file on EventBus.
 */
package com.belmenix.audit.logging;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.belmenix.audit.R;
import app.events.FileHolder;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The static context field only ever holds the application context (see init), which is why the
 * static-field lint warning is suppressed.
 */
@SuppressLint("StaticFieldLeak")
public class LoggingUtils {
    /**
     * Null until init runs; getLogDir dereferences it, so logging, cleanup and export all need
     * init to have run first.
     */
    private static Context mContext;

    /**
     * Per-instance dialog shared by the show/hide pair and by the inner CompressFile task, which
     * belongs to the same enclosing instance.
     */
    private ProgressDialog mProgressDialog;

    public static void init(Context context){
        // Storing the application context rather than the caller's context keeps the static field
        // from holding an Activity alive.
        mContext = context.getApplicationContext();
    }

    /** Opens the user's e-mail app with a new message to the given address. */
    public static void sendContactemail(Activity activity, String email) {
        // ACTION_SENDTO with a mailto URI limits the candidate apps to ones that handle e-mail
        // addressing.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.contact)));
    }

    public static void appendLog(String text) {
        // A date-only pattern yields one file per calendar day, named log_yyyy_MM_dd.log, so
        // entries written on the same day share a file.
        String today = new SimpleDateFormat("yyyy_MM_dd").format(new Date());

        try {
            File logFile = getLogDir();

            // Creates the folder on first use so the file creation below has a parent.
            if (!logFile.exists()) {
                logFile.mkdirs();
            }

            logFile = new File(logFile, "log_" + today + ".log");

            // Both branches append in the same way; the else branch only creates the empty file
            // first.
            if (logFile.exists()) {
                FileWriter fileWriter = new FileWriter(logFile,true);
                fileWriter.write(text);
                fileWriter.flush();
                fileWriter.close();
            }
            else {
                logFile.createNewFile();
                FileWriter fileWriter = new FileWriter(logFile,true);
                fileWriter.write(text);
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public static void updateLog(String stringToLog, String action, String classNameCaller) {

        // Each entry starts with a newline and a second-resolution timestamp, e.g. updateLog("x",
        // "API CALL", "Foo") appends "\n<timestamp> Foo Action : API CALL x".
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        appendLog("\n" + today + " " + classNameCaller + " Action : " + action + " " + stringToLog);
    }

    /**
     * Returns "Tablet" only when the screen layout is exactly LARGE and the density is one of the
     * listed buckets; XLARGE screens and other densities give "Smartphone". On a LARGE screen the
     * context must be an Activity, because it is cast below.
     */
    public static String isTabletDevice(Context context) {
        boolean device_large = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);

        if (device_large) {
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int densityDpi = metrics.densityDpi;
            if (densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || densityDpi == DisplayMetrics.DENSITY_HIGH
                    || densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_TV
                    || densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return "Tablet";
            }
        }

        return "Smartphone";
    }

    /**
     * Starts the export only if the log folder exists; the context must be an Activity, because
     * the progress dialog casts it. The zip arrives later through the EventBus post in
     * CompressFile.
     */
    public void zipAndSendLogFile(Context context) {
        File logFile = getLogDir();
        if (logFile.exists() == true) {
            logFile.listFiles();

            CompressFile zip = new CompressFile(context);
            zip.execute();

        }
    }

    /**
     * Removes the legacy external folder first, then trims the internal log folder.
     */
    public static void cleanupFiles(){
        cleanupOldFiles();
        removeFile10days();
    }

    /**
     * Keeps the ten files whose names sort last, which for log_yyyy_MM_dd names are the latest
     * days. For example, with 13 files, indices 0 to 2 are deleted after sorting.
     */
    private static void removeFile10days(){
        File logFile = getLogDir();
        File[] files = logFile.listFiles();
        // listFiles returns null when the folder is missing or is not a directory.
        if(files == null) return;
        if(files.length > 10){
            Arrays.sort(files);
            for(int i = 0; i < files.length-10; i++) files[i].delete();
        }
    }

    /**
     * Returns true when the zip is written, false if any exception occurs. A directory is zipped
     * with entry names relative to its parent, so the folder name stays in each entry's path.
     */
    public boolean zipFileAtPath(String sourcePath, String toLocation) {
        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath);
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(toLocation);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            if (sourceFile.isDirectory()) {
                // Passing the parent's path length makes entries start at the source folder, e.g.
                // "/files/log/a.log" with parent "/files" becomes "/log/a.log".
                zipSubFolder(out, sourceFile, sourceFile.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, BUFFER);

                // A single file becomes one entry named by its last path segment.
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
            }
            // Closing the stream writes the zip's central directory; without it the archive is
            // incomplete.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Recurses depth-first with the same base length, so nested files keep their full path below
     * the source folder. An exception thrown here propagates to zipFileAtPath, which returns
     * false.
     */
    private void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {
        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                byte data[] = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                // Cuts the shared prefix, e.g. "/files/log/sub/b.log" with base length 6 becomes
                // "/log/sub/b.log".
                String relativePath = unmodifiedFilePath.substring(basePathLength);
                Log.i("ZIP SUBFOLDER", "Relative Path : " + relativePath);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(relativePath);
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
        }
    }

    /**
     * Splits on "/": "a/b/c.log" gives "c.log"; for "a/b/" the trailing empty segment is dropped
     * by split, giving "b".
     */
    public String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }

    public void showProgressDialog(int titleStringId, int messageStringId, Context context) {
        // Resolves both resource ids through the context, then uses the String overload.
        showProgressDialog(context.getString(titleStringId), context.getString(messageStringId), context);
    }

    public void showProgressDialog(String title, String message, Context context) {
        // Hides any dialog this instance already shows, so a new call replaces it rather than
        // stacking another.
        hideProgressDialog();
        // The context must be an Activity; no dialog is attached to one that is finishing.
        if(!((Activity) context).isFinishing()) {
            mProgressDialog = ProgressDialog.show(context, title, message);
            // Not cancelable, so it stays up until hideProgressDialog is called.
            mProgressDialog.setCancelable(false);
        }
    }

    public void hideProgressDialog() {
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Rebuilt on each call from the stored application context: <filesDir>/log.
     */
    private static File getLogDir(){
        return new File(mContext.getFilesDir(), "log");
    }

    private static void cleanupOldFiles(){

        // The legacy folder is deleted only when WRITE_EXTERNAL_STORAGE is granted; otherwise it
        // is left in place.
        int permissionCheckREAD = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheckREAD == PackageManager.PERMISSION_GRANTED) {
            File oldLogsDir = new File(Environment.getExternalStorageDirectory(), "BelmenixLog");

            deleteRecursive(oldLogsDir);
        }
    }

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory.
     * It stops and returns false at the first child that cannot be deleted.
     */
    private static boolean deleteRecursive(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                if (!deleteRecursive(child)) {
                    return false;
                }
            }
        }
        return f.delete();
    }

    /**
     * Non-static inner class, so it uses the enclosing instance's dialog and zip helpers.
     */
    private class CompressFile extends AsyncTask<Void, Integer, Void> {
        Context context;
        File outputFile;

        public CompressFile(Context context) {
            super();
            this.context = context;
            // The zip is written in filesDir, outside the log folder, so it is never zipped into
            // itself.
            outputFile = new File(this.context.getFilesDir(), "logs.zip");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible while zipping.
            showProgressDialog(R.string.export_log, R.string.progress_this_might_take_a_few_seconds, context);
        }

        @Override
        protected Void doInBackground(Void... Void) {
            try {
                zipFileAtPath(getLogDir().getAbsolutePath(), outputFile.getAbsolutePath());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            hideProgressDialog();
            // Posted on the UI thread after the dialog is hidden; subscribers receive the zip's
            // File.
            EventBus.getDefault().post(new FileHolder(outputFile));
        }
    }

}
