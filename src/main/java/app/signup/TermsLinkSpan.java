/*
 * Link span whose tap runs a supplied action and does not open its URL. CompanyInfoFragment places
 * it over the disclaimer's terms links with an action that shows the terms dialog, so the URL
 * serves only as a marker and is never launched.
 */
package app.signup;

import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class TermsLinkSpan extends URLSpan {

    private final Function0<Unit> action;


    @Override
    public void onClick(@NonNull View widget) {

        Intrinsics.checkParameterIsNotNull(widget, "widget");
        // Assumes the span sits in a TextView; any other widget type causes a ClassCastException.
        // The text is set back to its current value before the action runs.
        TextView textView = (TextView)widget;

        CharSequence text = textView.getText();
        textView.setText(text);
        this.action.invoke();
    }

    public TermsLinkSpan(@NonNull String url, Function0<Unit> action) {
        super(url);
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(action, "action");


        this.action = action;
    }
}
