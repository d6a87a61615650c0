/*
 * Immutable width and height pair with value equality from the data class.
 */
package com.belmenix.audit.utils

internal data class Size(val width: Int, val height: Int)
