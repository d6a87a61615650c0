/*
 * Provides file-based logging for the app. Static methods append timestamped lines to one log file
 * per day under the app's files directory, trim old files and delete directory trees. An instance
 * zips the log directory in a background task behind a progress dialog, then posts the zip through
 * EventBus. init must run before any other call, because the log directory is derived from the
 * stored application context. Each action line is written as a newline, a timestamp, the tag, the
 * action and the message.
 */
package app.logging;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.belmenix.audit.R;

import androidx.core.content.ContextCompat;

import app.events.FileHolder;
import app.support.AppUtils;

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

@SuppressLint({"StaticFieldLeak"})
public class LogManager {
    // init sets this to the application context. Every log directory lookup depends on it, so
    // calls made before init fail with a NullPointerException.
    private static Context mContext;
    private ProgressDialog mProgressDialog;

    // If write permission is granted, deletes the external BelmenixLog folder first. It then keeps
    // only the ten files that sort last by name in the internal log directory.
    public static void trimOldLogs() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            deleteRecursively(new File(Environment.getExternalStorageDirectory(), "BelmenixLog"));
        }
        File logDirectory = LogManager.getLogDirectory();
        File[] files = logDirectory.listFiles();
        // Keep only the ten last log files in sorted order
        if (files != null && files.length > 10) {
            // Files sort by path name. Because the names follow log_yyyy_MM_dd.log, name order
            // equals date order and the oldest files come first.
            Arrays.sort(files);
            int index = 0;
            // With 12 files the loop runs for index 0 and 1. It deletes the two oldest files and
            // leaves 10.
            while (index < files.length - 10) {
                File file = files[index];
                file.delete();
                ++index;
            }
        }
    }

    // Dismisses any visible dialog and shows a new one that cannot be cancelled. The context must
    // be an Activity or the cast fails, and nothing is shown if that Activity is finishing.
    public void showProgress(int titleRes, int messageRes, Context context) {
        String title = context.getString(titleRes);
        String message = context.getString(messageRes);
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
        if (!((Activity) context).isFinishing()) {
            this.mProgressDialog = android.app.ProgressDialog.show(context, (CharSequence) title, (CharSequence) message);
            this.mProgressDialog.setCancelable(false);
        }
    }

    // Writes sourcePath into a new zip at zipPath. A single file becomes one entry named by its
    // last path segment. A directory is added recursively with entry names relative to its parent,
    // so the directory name leads every entry. Any exception prints its stack trace and returns
    // false.
    public boolean zipFile(String sourcePath, String zipPath) {
        File file = new File(sourcePath);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            if (!file.isDirectory()) {
                int read;
                byte[] buffer = new byte[2048];
                FileInputStream fileInputStream = new FileInputStream(sourcePath);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
                // Example: for a/b/c.log the entry name is c.log.
                String[] pathParts = sourcePath.split("/");
                zipOutputStream.putNextEntry(new ZipEntry(pathParts[-1 + pathParts.length]));
                while ((read = bufferedInputStream.read(buffer, 0, 2048)) != -1) {
                    zipOutputStream.write(buffer, 0, read);
                }
            } else {
                // The prefix length is the length of the parent path. For /files/log, the parent
                // /files has length 6, so /files/log/a.log becomes the entry /log/a.log.
                this.addDirectoryToZip(zipOutputStream, file, file.getParent().length());
            }
            // Closing the zip stream finishes the archive and closes the underlying file stream;
            // an existing file at zipPath is overwritten.
            zipOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Appends the message unchanged to today's file log_yyyy_MM_dd.log, creating the directory and
    // file when needed. I/O and out-of-memory errors are printed and swallowed, so callers never
    // see them.
    public static void writeLog(String message) {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe and
        // logging can run from any thread.
        String date = new SimpleDateFormat("yyyy_MM_dd").format(new java.util.Date());

        try {
            File logDirectory = LogManager.getLogDirectory();
            if (!logDirectory.exists()) logDirectory.mkdirs();
            File file = new File(logDirectory, "log_" + date + ".log");
            FileWriter writer;
            if (file.exists()) {
                // Append mode keeps the lines already written earlier the same day.
                writer = new FileWriter(file, true);
            } else {
                file.createNewFile();
                writer = new FileWriter(file, true);
            }
            writer.write(message);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    // Deletes children depth-first and stops at the first failure, returning false and leaving the
    // remaining files in place. For a plain file or an empty directory it returns the result of a
    // single delete.
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            int count = children.length;
            int index = 0;
            while (index < count) {
                File child;
                if (!LogManager.deleteRecursively(child = children[index])) {
                    return false;
                }
                ++index;
            }
        }
        return file.delete();
    }

    // Returns only the path, which may not exist yet; writeLog creates the directory on demand.
    public static File getLogDirectory() {
        return new File(mContext.getFilesDir(), "log");
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void logAction(String message, String action, String tag) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new java.util.Date();
        // Example: tag T, action A and message M give a new line of the form yyyy-MM-dd HH:mm:ss T
        // Action : A M.
        LogManager.writeLog(AppUtils.newBuilderWith("\n").append(simpleDateFormat.format(date)).append(" ").append(tag).append(" Action : ").append(action).append(" ").append(message).toString());
    }

    public void hideProgress() {
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
    }

    // Starts the export only when the log directory exists. Otherwise nothing happens and no
    // FileHolder event is posted.
    public void exportLogs(Context context) {
        File logDirectory = LogManager.getLogDirectory();
        if (logDirectory.exists()) {
            logDirectory.listFiles();
            new ExportLogsTask(context).execute((Void[]) new Void[0]);
        }
    }

    // Recurses into subdirectories with the same prefixLength, so every entry name is relative to
    // one base path.
    public final void addDirectoryToZip(ZipOutputStream zipOutputStream, File directory, int prefixLength) throws IOException {
        for (File child : directory.listFiles()) {
            byte[] buffer;
            String path;
            FileInputStream fileInputStream;
            BufferedInputStream bufferedInputStream;
            int read;
            if (!child.isDirectory()) {
                buffer = new byte[2048];
                path = child.getPath();
                String entryName = path.substring(prefixLength);
                fileInputStream = new FileInputStream(path);
                bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
                zipOutputStream.putNextEntry(new ZipEntry(entryName));
                while ((read = bufferedInputStream.read(buffer, 0, 2048)) != -1) {
                    zipOutputStream.write(buffer, 0, read);
                }
                bufferedInputStream.close();
                continue;
            }
            this.addDirectoryToZip(zipOutputStream, child, prefixLength);
        }
    }

    // Inner task tied to its LogManager, so it can show and hide that instance's progress dialog
    // around the background zip.
    public class ExportLogsTask extends AsyncTask<Void, Void, Void> {
        public Context context;
        public File outputFile;

        /**
         * zipFile reports failures through its false result, and exceptions are swallowed here.
         * The finished event is therefore posted even when no zip was written.
         */
        public Void doExport() {
            try {
                LogManager.this.zipFile(LogManager.getLogDirectory().getAbsolutePath(), this.outputFile.getAbsolutePath());
            } catch (Exception e) {
                // ignored
            }
            return null;
        }

        public ExportLogsTask(Context context) {
            this.context = context;
            // The output goes in the files directory beside the log folder rather than inside it,
            // so the zip does not include itself. Each export overwrites logs.zip.
            this.outputFile = new File(this.context.getFilesDir(), "logs.zip");
        }

        public void onExportFinished() {
            LogManager.this.hideProgress();
            // Subscribers receive the zip file through a FileHolder event on the main thread.
            EventBus.getDefault().post(new FileHolder(this.outputFile));
        }

        @Override
        public Void doInBackground(Void... params) {
            return this.doExport();
        }

        @Override
        public void onPostExecute(Void result) {
            this.onExportFinished();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is already visible
            // while zipping.
            LogManager.this.showProgress(R.string.export_log, R.string.progress_this_might_take_a_few_seconds, this.context);
        }
    }

}
