/*
 * Top-level helpers for the signup fragments: saved-state keys, and replacing a TextView's
 * matching link spans with click callbacks.
 */
@file:JvmName("CompanyInfoFragmentKt")

package com.belmenix.audit.fragments.signup

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView

internal const val STATE_COMPANY_NAME = "company_name"
internal const val STATE_COUNTRY_CODE = "country_code"

internal fun onUrlClicked(view: TextView, url: String, onClicked: () -> Unit) {
    val spanned = SpannableString(view.text)
    // Only URLSpans whose URL equals url exactly are replaced. Other links keep their default
    // behaviour.
    spanned.getSpans(0, spanned.length, URLSpan::class.java)
        .filter { it.url == url }
        .forEach { spanned.replaceSpan(it, CustomURLSpan(url, onClicked)) }
    // Required so that taps reach the spans' onClick.
    view.movementMethod = LinkMovementMethod.getInstance()
    view.text = spanned
}

private fun SpannableString.replaceSpan(oldSpan: Any, newSpan: Any) {
    val start = getSpanStart(oldSpan)
    val end = getSpanEnd(oldSpan)
    val flags = getSpanFlags(oldSpan)
    // Position and flags are read first because a removed span no longer reports them.
    removeSpan(oldSpan)
    setSpan(newSpan, start, end, flags)
}

internal fun clearSelection(view: TextView) {
    // Reassigning the text drops the selection highlight that a tap leaves behind.
    view.text = view.text
}
