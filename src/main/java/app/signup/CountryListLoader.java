/*
 * Wraps CountryList.getCountryList() as a zero-argument Kotlin function. SignupFacilityFragment
 * passes the shared INSTANCE to LazyKt.lazy, so the list is fetched on first use and then cached.
 */
package app.signup;

import com.belmenix.audit.utils.CountryList;

import com.belmenix.audit.utils.Country;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CountryListLoader extends Lambda<List<Country>> implements Function0<List<Country>> {
    public static final CountryListLoader INSTANCE;
    
    static {
      INSTANCE = new CountryListLoader();
    }
    
    public CountryListLoader() {
      super(0);
    }
    
    @Override
    public List<Country> invoke() {
      return CountryList.getCountryList();
    }
  }
