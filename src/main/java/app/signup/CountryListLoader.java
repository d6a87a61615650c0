package app.signup;

import android.support.v4.media.session.MediaSessionCompat;

import app.util.CodeName;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CountryListLoader extends Lambda<List<CodeName>> implements Function0<List<CodeName>> {
    public static final CountryListLoader INSTANCE;
    
    static {
      INSTANCE = new CountryListLoader();
    }
    
    public CountryListLoader() {
      super(0);
    }
    
    @Override
    public List<CodeName> invoke() {
      return MediaSessionCompat.d();
    }
  }
