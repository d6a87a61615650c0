package com.belmenix.audit.utils;

import app.util.DateUtils;

/** Dates for the older tasks and uploads, in the form that {@link DateUtils} reads and writes. */
public class DateUtil {

    /** The current time as the createdAt or updatedAt of a local change. */
    public static String getDateForUpdateAtAndCreatedAt() {
        // No format of its own: exactly what DateUtils.now() returns.
        return DateUtils.now();
    }
}
