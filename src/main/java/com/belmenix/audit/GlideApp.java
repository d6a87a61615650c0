package com.belmenix.audit;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Entry point to Glide for the requests of {@link GlideRequests}.
 */
public final class GlideApp {
  private GlideApp() {
  }

  @NonNull
  public static GlideRequests with(@NonNull Fragment fragment) {
    // The cast holds only while the request managers Glide builds are GlideRequests.
    return (GlideRequests) Glide.with(fragment);
  }
}
