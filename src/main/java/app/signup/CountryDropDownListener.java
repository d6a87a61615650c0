/*
 * Click listener that opens the full suggestion drop-down when the clicked view is an
 * AutoCompleteTextView and ignores any other view. CompanyInfoFragment attaches its single shared
 * instance to the country field.
 */
package app.signup;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class CountryDropDownListener implements View.OnClickListener {

    public static final CountryDropDownListener INSTANCE = new CountryDropDownListener();


    @Override
    public final void onClick(View view) {

        CompanyInfoFragment.Companion companion = CompanyInfoFragment.Companion;
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) (view instanceof AutoCompleteTextView ? view : null);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.showDropDown();
        }
    }
}
