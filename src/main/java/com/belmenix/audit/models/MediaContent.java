/*
 * Row model for a locally stored media item with a path, an eTag and a database id. It is built
 * either from a query cursor or directly from a path and eTag, and it is written back through
 * populateContentValues.
 */
package com.belmenix.audit.models;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

public class MediaContent {

    private Long mId;
    private String mPath;
    private String mETag;

    /**
     * Lint's Range check is silenced because getColumnIndex may return -1. A column that is SQL
     * NULL leaves its field null.
     */
    @SuppressLint("Range")
    public MediaContent(Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex("mediaContent__id"))) {
            setId(cursor.getLong(cursor.getColumnIndex("mediaContent__id")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("mediaContent_path"))) {
            setPath(cursor.getString(cursor.getColumnIndex("mediaContent_path")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("mediaContent_eTag"))) {
            setETag(cursor.getString(cursor.getColumnIndex("mediaContent_eTag")));
        }
    }

    public MediaContent(String path) {
        mPath = path;
    }

    public MediaContent(String path, String eTag) {
        mPath = path;
        mETag = eTag;
    }

    public String getETag() {
        return mETag;
    }

    public Long getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Puts only the path and eTag. mId is not written, so it comes only from the cursor
     * constructor or from setId.
     */
    public void populateContentValues(ContentValues values) {
        values.put("mediaContent_path", getPath());
        values.put("mediaContent_eTag", getETag());
    }

    public void setETag(String ETag) {
        mETag = ETag;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
