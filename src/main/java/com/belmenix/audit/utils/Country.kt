/*
 * Pairs a country code with a name that toString returns.
 */
package com.belmenix.audit.utils

data class Country(
    val code: String,
    val displayName: String
) {
    override fun toString() = displayName
}
