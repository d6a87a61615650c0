/*
 * Task screen presenter with no members; all behavior comes from BasePresenter.
 */
package com.belmenix.audit.fragments.tasks;

import com.belmenix.audit.utils.BasePresenter;

public class TaskFragmentPresenter extends BasePresenter<TaskFragmnetView.View> implements TaskFragmnetView.Presenter {

}
