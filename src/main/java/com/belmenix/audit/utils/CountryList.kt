/*
 * Builds a Country for every ISO country code, named in the default locale and ordered by that
 * locale's Collator rather than by raw string order.
 */
@file:JvmName("CountryList")

package com.belmenix.audit.utils

import java.text.Collator
import java.util.Locale

/**
 * Sorted list of countries
 */
fun getCountryList(): List<Country> {
    val collator = Collator.getInstance()
    return Locale.getISOCountries()
        .map { code -> Country(code, getCountryName(code)) }
        .sortedWith(Comparator { a, b -> collator.compare(a.displayName, b.displayName) })
}

private fun getCountryName(code: String) = Locale("", code).displayCountry
