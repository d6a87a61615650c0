/*
 * Serves files under the app's internal files directory through content URIs with authority
 * com.belmenix.audit.files. UriFactory.buildUri turns an absolute path inside that directory into
 * such a URI, keeping the path relative to the directory, an optional extra filename segment and
 * an optional mimeType query parameter. getType returns that parameter, while openFile and query
 * map the URI path back onto the directory through getFileForUri, which canonicalizes the path and
 * refuses anything outside. Insert, update and delete throw UnsupportedOperationException.
 */
package com.belmenix.audit.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.support.AppUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public final class MediaFileProvider extends ContentProvider {
    /**
     * Single shared factory; createUri just delegates to it.
     */
    public static final UriFactory Companion = new UriFactory(null);

    public static final Uri createUri(Context context, String directory, String filename, String mimeType) {
        return Companion.buildUri(context, directory, filename, mimeType);
    }

    /**
     * Canonicalizing collapses ".." and symlinks before the check. With filesDir /data/files, the
     * path /../x becomes /data/x and is refused with SecurityException.
     */
    public final File getFileForUri(Uri uri) {
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        File filesDir = context.getFilesDir();
        String path = uri.getPath();
        Intrinsics.checkNotNull(path);
        File file = new File(filesDir, path);
        try {
            String base = filesDir.getCanonicalPath();
            file = file.getCanonicalFile();
            String filePath = file.getPath();
            // Adding the separator stops a sibling such as /data/filesX from passing the prefix
            // test.
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!filePath.equals(base) && !filePath.startsWith(basePrefix)) {
                throw new SecurityException("path is not in filesDir");
            }
        } catch (IOException thrown) {
            // getCanonicalPath can throw IOException, and rethrow passes it on unchanged without
            // this method declaring it.
            throw UriFactory.rethrow(thrown);
        }
        // A URI built from a file path plus a filename ends one segment past the real file. For
        // media/a.jpg/photo.jpg the parent a.jpg is a regular file, so a.jpg is returned and
        // photo.jpg serves only as the display name.
        File parentFile = file.getParentFile();
        if (parentFile != null && parentFile.isFile()) {
            Intrinsics.checkNotNullExpressionValue(parentFile, "parent");
            file = parentFile;
        }
        return file;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        String mimeType = uri.getQueryParameter("mimeType");
        // Without a mimeType query parameter, the type falls back to generic binary.
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(mode, "mode");
        // parseMode turns strings like "r" or "rw" into open flags and rejects unknown ones; the
        // directory check runs before any file is opened.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // A null projection means both supported columns, display name first.
        if (projection == null) {
            projection = new String[]{"_display_name", "_size"};
        }
        Collection arrayList = new ArrayList(projection.length);
        for (String column : projection) {
            Object lastPathSegment;
            if (Intrinsics.areEqual(column, "_display_name")) {
                lastPathSegment = uri.getLastPathSegment();
            } else if (Intrinsics.areEqual(column, "_size")) {
                // Only the size column touches the file, so only it triggers the directory check;
                // a missing file reports length 0.
                lastPathSegment = Long.valueOf(getFileForUri(uri).length());
            } else {
                throw new IllegalArgumentException(AppUtils.concatThreeStrings("column '", column, "' does not exist"));
            }
            arrayList.add(lastPathSegment);
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        cursor.addRow(arrayList);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        throw new UnsupportedOperationException();
    }

    public static final class UriFactory {

        private UriFactory() {
        }

        public UriFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Both paths are canonicalized so that relative or ".." forms compare correctly. The text
         * after the files-directory prefix becomes the URI path, and a blank filename adds no
         * segment.
         */
        public final Uri buildUri(Context context, String path, String filename, String type) {
            try {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(path, "path");
                String base = context.getFilesDir().getCanonicalPath().toString();
                String uri = new File(path).getCanonicalPath().toString();
                if (StringsKt.startsWith(uri, base, false)) {
                    Uri.Builder builder = new Uri.Builder().scheme("content").authority("com.belmenix.audit.files");
                    String substring = uri.substring(base.length());
                    Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
                    Uri.Builder pathBuilder = builder.path(substring);
                    if (!(filename == null || StringsKt.isBlank(filename))) {
                        pathBuilder.appendPath(filename);
                    }
                    if (type != null) {
                        pathBuilder.appendQueryParameter("mimeType", type);
                    }
                    Uri build = pathBuilder.build();
                    Intrinsics.checkNotNullExpressionValue(build, "Builder()\n              \u2026\n                .build()");
                    return build;
                }
                throw new IllegalArgumentException("path is not in filesDir");
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        // Rethrows checked exceptions (e.g. from getCanonicalPath) without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
