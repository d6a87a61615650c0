package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.glide.h_2;
import app.glide.i_2;
import e.c.a.n.m_2;

public class GlideRequestManager extends i_2 {
  public GlideRequestManager(
      e.c.a.c_2 glide,
      e.c.a.n.h_2 lifecycle,
      m_2 treeNode,
      Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  public h_2 asDrawable() {
    return (GlideRequestBuilder) l(Drawable.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public h_2 l(Class aClass) {
    return new GlideRequestBuilder(glide, this, aClass, context);
  }

  @Override
  public h_2 m() {
    return (GlideRequestBuilder) super.m();
  }

  // Options of another type are wrapped into this app's options type first.
  @Override
  public void t(e.c.a.q.f_2 defaultOptions) {
    e.c.a.q.f_2 requestOptions;
    if (defaultOptions instanceof GlideRequestOptions) {
      requestOptions = (GlideRequestOptions) defaultOptions;
    } else {
      requestOptions = new GlideRequestOptions().applyOptions(defaultOptions);
    }
    super.t(requestOptions);
  }
}
