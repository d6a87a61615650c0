/*
 * Base fragment that gives subclasses progress-dialog helpers, routed through the host
 * BaseToolbarActivity, and restores a kept child fragment manager on attach. The helpers do
 * nothing when the fragment has no activity. They throw a ClassCastException if the host is any
 * other activity type.
 */
package app.audit.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;


import java.lang.reflect.Field;

import app.core.listeners.BaseToolbarActivity;

public class BaseFragment extends Fragment {
    private FragmentManager mRetainedChildFragmentManager;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reflection is needed because the child manager is held in a private Fragment field; if
        // the field is missing or cannot be accessed the error is only printed and attach carries
        // on.
        if (this.mRetainedChildFragmentManager != null) {
            // Put the retained child fragment manager back into the private Fragment field
            try {
                Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManagerField.setAccessible(true);
                childFragmentManagerField.set(this, this.mRetainedChildFragmentManager);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            }
        }
    }

    public void hideProgress() {
        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
        if (activity != null) {
            activity.dismissProgressDialog();
        }
    }

    public void showStatus(int titleResId, int titleDetails) {
        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
        if (activity != null) {
            activity.showProgressDialog(titleResId, titleDetails);
        }
    }
}
