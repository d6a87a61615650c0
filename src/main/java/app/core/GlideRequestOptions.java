package app.core;

import e.c.a.m.j_2;
import e.c.a.m.k_2;
import e.c.a.m.t.c.l_2;

public final class GlideRequestOptions extends e.c.a.q.f_2 implements Cloneable {
  private static GlideRequestOptions circleCropTransform;
  private static GlideRequestOptions fitCenterTransform;
  private static GlideRequestOptions centerCropTransform;
  private static GlideRequestOptions centerInsideTransform;
  private static GlideRequestOptions noAnimation;
  private static GlideRequestOptions noTransformation;

  public GlideRequestOptions() {

  }

  public GlideRequestOptions applyOptions(e.c.a.q.a<?> options) {
    return (GlideRequestOptions) super.a(options);
  }
  @Override
  public e.c.a.q.a I() {
    super.I();
    return this;
  }
  @Override
  public e.c.a.q.a J() {
    return (GlideRequestOptions) super.J();
  }
  @Override
  public e.c.a.q.a L() {
    return (GlideRequestOptions) super.L();
  }
  @Override
  public e.c.a.q.a K() {
    return (GlideRequestOptions) super.K();
  }
  @Override
  public e.c.a.q.a d(Class clazz) {
    return (GlideRequestOptions) super.d(clazz);
  }
  @Override
  public e.c.a.q.a e(e.c.a.m.r.k_2 strategy) {
    return (GlideRequestOptions) super.e(strategy);
  }
  @Override
  public e.c.a.q.a f(l_2 downsampleStrategy) {
    return (GlideRequestOptions) super.f(downsampleStrategy);
  }
  @Override
  public e.c.a.q.a g(int drawableRes) {
    return (GlideRequestOptions) super.g(drawableRes);
  }
  @Override
  public e.c.a.q.a N(int width, int height) {
    return (GlideRequestOptions) super.N(width, height);
  }
  @Override
  public e.c.a.q.a O(e.c.a.f_2 priority) {
    return (GlideRequestOptions) super.O(priority);
  }
  @Override
  public e.c.a.q.a Q(k_2 option, Object value) {
    return (GlideRequestOptions) super.Q(option, value);
  }
  @Override
  public e.c.a.q.a R(j_2 key) {
    return (GlideRequestOptions) super.R(key);
  }
  @Override
  public e.c.a.q.a S(float sizeMultiplier) {
    return (GlideRequestOptions) super.S(sizeMultiplier);
  }
  @Override
  public e.c.a.q.a T(boolean skip) {
    return (GlideRequestOptions) super.T(skip);
  }

  @Override
  public e.c.a.q.a W(boolean isEnabled) {
    return (GlideRequestOptions) super.W(isEnabled);
  }

  @Override
  public e.c.a.q.a a(e.c.a.q.a options) {
    return (GlideRequestOptions) super.a(options);
  }
  @Override
  public e.c.a.q.a b() {
    return (GlideRequestOptions) super.b();
  }
  @Override
  public e.c.a.q.a c_5() {
    return (GlideRequestOptions) super.c_5();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return (GlideRequestOptions) super.c_5();
  }
}
