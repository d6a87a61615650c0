package com.belmenix.audit.providers

/** The authority of the media file provider. */
private const val AUTHORITY = "com.belmenix.audit.files"
