/*
 * A link span that clears the tapped TextView's selection and then runs its callback.
 */
package com.belmenix.audit.fragments.signup

import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

internal class CustomURLSpan(url: String, private val action: () -> Unit) : URLSpan(url) {

    override fun onClick(widget: View) {
        clearSelection(widget as TextView)
        action()
    }
}
