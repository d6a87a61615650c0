package com.belmenix.audit.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An auto-complete text field that lists all its choices, even before anything is typed, so a
 * click (see DropDownClickListener) can open the whole list like a spinner.
 */
public class AutoCompleteWithDropDownOnClick extends AppCompatAutoCompleteTextView {

    public AutoCompleteWithDropDownOnClick(Context context) {
        super(context);
    }

    public AutoCompleteWithDropDownOnClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteWithDropDownOnClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean enoughToFilter() {
        // True for any text, even empty, so filtering runs and the drop-down can open with nothing
        // typed; the adapter's filter decides what is listed.
        return true;
    }
}
