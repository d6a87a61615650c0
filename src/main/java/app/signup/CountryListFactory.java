package app.signup;

import android.support.v4.media.session.MediaSessionCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CountryListFactory extends Lambda implements Function0 {

    public static final CountryListFactory INSTANCE = new CountryListFactory();

    @Override
    public Object invoke() {
        return MediaSessionCompat.d();
    }

    public CountryListFactory() {
        super(0);
    }
}
