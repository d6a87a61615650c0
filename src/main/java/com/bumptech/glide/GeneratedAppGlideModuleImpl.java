package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, in the form Glide's annotation processor gives it: Glide looks this
 * class up by name when it starts and takes from it the factory of the app's request managers
 * ({@link e.c.a.a}, which hands out {@link app.core.GlideRequestManager}).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * Glide passes the context; this module needs nothing from it.
   */
  public GeneratedAppGlideModuleImpl(Context context) {
  }

  // The app declares no Glide modules in its manifest.
  @Override
  public boolean isManifestParsingEnabled() {
    return false;
  }

  @Override
  @NonNull
  Set<Class<?>> getExcludedModuleClasses() {
    // No module is excluded.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  e.c.a.a getRequestManagerFactory() {
    return new e.c.a.a();
  }
}
