package com.belmenix.audit.utils;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/** The app's presenter base: Mosby's presenter that holds its view while attached. */
public class BasePresenter<V extends MvpView> extends MvpBasePresenter<V> {
}
