package app.core;

import android.content.Context;

import app.glide.h_2;
import app.glide.i_2;
import e.c.a.m.j_2;
import e.c.a.m.k_2;
import e.c.a.m.t.c.l_2;

public class GlideRequestBuilder<TranscodeType> extends h_2<TranscodeType> implements Cloneable {
  public GlideRequestBuilder(
      e.c.a.c_2 context,
      i_2 requestManager,
      Class<TranscodeType> transcodeClass,
      Context context2) {
    super(context, requestManager, transcodeClass, context2);
  }

  public GlideRequestBuilder<TranscodeType> diskCacheStrategy(
          e.c.a.m.r.k_2 strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.e(strategy);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> g(int resourceId) {
    return (GlideRequestBuilder<TranscodeType>) super.g(resourceId);
  }

  @Override
  public GlideRequestBuilder<TranscodeType> c_5() {
    return (GlideRequestBuilder<TranscodeType>) super.c_5();
  }
  @Override
  public e.c.a.q.a J() {
    return (GlideRequestBuilder<TranscodeType>) super.J();
  }
  @Override
  public e.c.a.q.a L() {
    return (GlideRequestBuilder<TranscodeType>) super.L();
  }
  @Override
  public e.c.a.q.a K() {
    return (GlideRequestBuilder<TranscodeType>) super.K();
  }
  @Override
  public e.c.a.q.a d(Class clazz) {
    return (GlideRequestBuilder<TranscodeType>) super.d(clazz);
  }
  @Override
  public e.c.a.q.a e(e.c.a.m.r.k_2 strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.e(strategy);
  }
  @Override
  public e.c.a.q.a f(l_2 downsampleStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.f(downsampleStrategy);
  }
  @Override
  public e.c.a.q.a N(int width, int height) {
    return (GlideRequestBuilder<TranscodeType>) super.N(width, height);
  }
  @Override
  public e.c.a.q.a O(e.c.a.f_2 priority) {
    return (GlideRequestBuilder<TranscodeType>) super.O(priority);
  }
  @Override
  public e.c.a.q.a Q(k_2 option, Object value) {
    return (GlideRequestBuilder<TranscodeType>) super.Q(option, value);
  }
  @Override
  public e.c.a.q.a R(j_2 key) {
    return (GlideRequestBuilder<TranscodeType>) super.R(key);
  }

  @Override
  public e.c.a.q.a S(float sizeMultiplier) {
    return (GlideRequestBuilder<TranscodeType>) super.S(sizeMultiplier);
  }

  @Override
  public e.c.a.q.a T(boolean skip) {
    return (GlideRequestBuilder<TranscodeType>) super.T(skip);
  }

  @Override
  public e.c.a.q.a W(boolean isEnabled) {
    return (GlideRequestBuilder<TranscodeType>) super.W(isEnabled);
  }

  @Override
  public e.c.a.q.a a(e.c.a.q.a options) {
    return (GlideRequestBuilder<TranscodeType>) super.Y_2(options);
  }

  @Override
  public h_2 Y_2(e.c.a.q.a options) {
    return (GlideRequestBuilder<TranscodeType>) super.Y_2(options);
  }

  @Override
  public h_2 X(e.c.a.q.e_2 requestListener) {
    super.X(requestListener);
    return this;
  }

  @Override
  public h_2 f0(String string) {
    super.f0(string);
    return this;
  }

  @Override
  public h_2 e0(Object model) {
    super.e0(model);
    return this;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return c_5();
  }
}
