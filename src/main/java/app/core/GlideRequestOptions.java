/*
 * Glide RequestOptions subclass whose chainable setters return GlideRequestOptions, so option
 * chains keep this type and can be handed to GlideRequestManager.setRequestOptions without being
 * wrapped again. Each override calls the Glide implementation and casts the result, relying on it
 * being this object or a copy with the same runtime class.
 */
package app.core;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
  private static GlideRequestOptions circleCropTransform;
  private static GlideRequestOptions fitCenterTransform;
  private static GlideRequestOptions centerCropTransform;
  private static GlideRequestOptions centerInsideTransform;
  private static GlideRequestOptions noAnimation;
  private static GlideRequestOptions noTransformation;

  public GlideRequestOptions() {

  }

  /**
   * Copies the settings of any BaseRequestOptions into this object and returns it typed as
   * GlideRequestOptions; GlideRequestManager uses it to convert plain RequestOptions.
   */
  public GlideRequestOptions applyOptions(BaseRequestOptions<?> options) {
    return (GlideRequestOptions) super.apply(options);
  }
  @Override
  public GlideRequestOptions lock() {
    // Returns this same object, typed as GlideRequestOptions, once Glide has locked it.
    super.lock();
    return this;
  }
  @Override
  public GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }
  @Override
  public GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }
  @Override
  public GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }
  @Override
  public GlideRequestOptions decode(Class<?> clazz) {
    return (GlideRequestOptions) super.decode(clazz);
  }
  @Override
  public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }
  @Override
  public GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
    return (GlideRequestOptions) super.downsample(downsampleStrategy);
  }
  @Override
  public GlideRequestOptions error(int drawableRes) {
    // Takes a drawable resource id that Glide shows when the load fails.
    return (GlideRequestOptions) super.error(drawableRes);
  }
  @Override
  public GlideRequestOptions override(int width, int height) {
    return (GlideRequestOptions) super.override(width, height);
  }
  @Override
  public GlideRequestOptions priority(Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }
  @Override
  public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
    return (GlideRequestOptions) super.set(option, value);
  }
  @Override
  public GlideRequestOptions signature(Key key) {
    return (GlideRequestOptions) super.signature(key);
  }
  @Override
  public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }
  @Override
  public GlideRequestOptions skipMemoryCache(boolean skip) {
    return (GlideRequestOptions) super.skipMemoryCache(skip);
  }

  @Override
  public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean isEnabled) {
    return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(isEnabled);
  }

  @Override
  public GlideRequestOptions apply(BaseRequestOptions<?> options) {
    // Same behaviour as applyOptions, reached through Glide's standard method name.
    return (GlideRequestOptions) super.apply(options);
  }
  @Override
  public GlideRequestOptions autoClone() {
    // With auto-clone on, Glide applies later changes to copies; cloning keeps the runtime class,
    // so those copies still pass the casts in this class.
    return (GlideRequestOptions) super.autoClone();
  }
  @Override
  public GlideRequestOptions clone() {
    // Object cloning keeps the runtime class, so the copy is a GlideRequestOptions.
    return (GlideRequestOptions) super.clone();
  }
}
