package app.core;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * The app's entry point to Glide: request managers tied to a fragment's lifecycle, built by the
 * app's factory as {@link GlideRequestManager}.
 */
public final class ImageLoader {
  private ImageLoader() {
  }

  @NonNull
  public static GlideRequestManager with(@NonNull Fragment fragment) {
    // The cast holds only while the app's Glide module builds GlideRequestManager. The fragment
    // must be attached.
    return (GlideRequestManager) Glide.with(fragment);
  }
}
