package com.belmenix.audit.utils

private data class Size(val width: Int, val height: Int)
