package com.belmenix.audit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.belmenix.audit.views.listeners.ProgressListner;

/**
 * Horizontal progress bar that tells a listener each time its progress changes
 * (checklist group headers hide the bar once every item of the group is done).
 */
public class ProgressBarWithListner extends ProgressBar {

    private ProgressListner mListener;

    public ProgressBarWithListner(Context context) {
        super(context);
    }

    public ProgressBarWithListner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarWithListner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One listener only: a new call replaces it, and null removes it.
     */
    public void setMl(ProgressListner listener) {
        mListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (mListener != null) {
            // Reports getProgress(), not the argument: ProgressBar keeps progress within 0..max,
            // so setProgress(12) with max 10 reports 10. The listener hears every call, even when
            // the value is unchanged.
            mListener.callback(getProgress(), getMax());
        }
    }
}
