/*
 * Supplies the country list as a Kotlin Function0, so CompanyInfoFragment can pass it to
 * LazyKt.lazy and load the list only on first use.
 */
package app.signup;

import com.belmenix.audit.utils.CountryList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CountryListFactory extends Lambda implements Function0 {

    public static final CountryListFactory INSTANCE = new CountryListFactory();

    @Override
    public Object invoke() {
        return CountryList.getCountryList();
    }

    public CountryListFactory() {
        super(0);
    }
}
