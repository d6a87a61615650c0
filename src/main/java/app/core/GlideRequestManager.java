/*
 * Glide request manager whose builders are all GlideRequestBuilder instances, since as creates one
 * directly and asDrawable goes through as, and whose default options are always stored as
 * GlideRequestOptions.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
  public GlideRequestManager(
      Glide glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode treeNode,
      Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public GlideRequestBuilder<Drawable> asDrawable() {
    // The cast succeeds because as below always builds a GlideRequestBuilder.
    return (GlideRequestBuilder<Drawable>) as(Drawable.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> aClass) {
    return new GlideRequestBuilder<>(glide, this, aClass, context);
  }

  // Options of another type are wrapped into this app's options type first.
  @Override
  public void setRequestOptions(RequestOptions defaultOptions) {
    RequestOptions requestOptions;
    // Options already of this type are passed on as the same object, not copied; others get a
    // fresh GlideRequestOptions with their settings applied.
    if (defaultOptions instanceof GlideRequestOptions) {
      requestOptions = (GlideRequestOptions) defaultOptions;
    } else {
      requestOptions = new GlideRequestOptions().applyOptions(defaultOptions);
    }
    super.setRequestOptions(requestOptions);
  }
}
