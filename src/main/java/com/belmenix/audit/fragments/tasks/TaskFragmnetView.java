/*
 * Groups the task screen's view and presenter contracts, both declaring no methods.
 */
package com.belmenix.audit.fragments.tasks;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface TaskFragmnetView {
    interface View extends MvpView {};
    interface Presenter {};
}
