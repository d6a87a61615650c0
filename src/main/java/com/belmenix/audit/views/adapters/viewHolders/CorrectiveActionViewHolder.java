/*
 * Shows one corrective action as an editable card and writes each edit back into the bound
 * RemoteCorrectiveAction. The card holds the action text, a due date that opens a date picker, a
 * spinner for the responsible group, a horizontal media strip, and delete, add-media and
 * complete/reopen controls. Text edits are debounced with a Timer, while date and spinner changes
 * save at once. Every save goes through updateRemoteCorrectiveAction, which calls NMKApiUtil or,
 * for a local audit item id of -99, hands the record to the listener's onUpdateOffline.
 * bindViewHolder must run before any handler fires, because the handlers read the bound record and
 * activity.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.app.DatePickerDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.localytics.android.Localytics;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.BaseActivity;
import com.belmenix.audit.callbacks.CorrectiveActionCallbacks;
import com.belmenix.audit.fragments.dialogs.DatePickerDialogFragment;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.utils.DateUtil;
import com.belmenix.audit.utils.ehsq.NMKApiUtil;
import com.belmenix.audit.views.ChildCustomLinearLayoutManager;
import com.belmenix.audit.views.adapters.GroupAdapter;
import com.belmenix.audit.views.adapters.MediaAdapter;
import com.belmenix.audit.views.adapters.viewHolders.listeners.CorrectiveActionHolderListener;
import com.belmenix.audit.views.adapters.viewHolders.listeners.MediaCorrectiveActionViewHolderListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A recycled row reuses this holder, so each bindViewHolder call replaces the text watcher, click
 * handlers and spinner adapter for the new record.
 */
public class CorrectiveActionViewHolder extends RecyclerView.ViewHolder {


    /**
     * Group last chosen in the spinner or matched by updateUsersView; comparing against it keeps a
     * repeated selection of the same group from saving again.
     */
    private RemoteGroup mAuditor;
    private RecyclerView media_corrective_action_rv;
    private CorrectiveActionHolderListener mCorrectiveActionListner;
    private RelativeLayout mAuditorLayout;
    private Spinner mUserSpinner;
    /**
     * The same list instance is handed to mMediaAdapter, so binding refills it in place rather
     * than replacing it.
     */
    private List<RemoteMedia> mMedia;
    private MediaCorrectiveActionViewHolderListener mMediaViewHolderListener;

    EditText mEditNameCorrectiveAction;
    TextView mTextViewCorrectiveActionDate;
    /**
     * Spinner positions index straight into this list; position 0 is handled as "no responsible
     * person".
     */
    List<RemoteGroup> mUsers;
    RemoteCorrectiveAction mRemoteCorrectiveAction;
    /**
     * Due date string that saves write into the record; each bind resets it from the record and
     * the date picker replaces it.
     */
    String mDate;
    BaseActivity activity;
    GroupAdapter mUserAdapter;

    private LinearLayout mLinearLayoutCompleted;
    private RelativeLayout fragment_create_audit_auditor_layout;
    private LinearLayout mLineraContainer;
    private TextView finish_reopen_corrective_action, mDeleteCorrectiveAction,

            mTextTitleCompleted, mhintTitelCorectiveAction, mAuditorTv;
    private RelativeLayout layout_add_new_picture_corrective_action;

    private String mCorrectiveActionTitle;
    String mTitleCorrectiveAction = null;

    private MediaAdapter mMediaAdapter;
    /**
     * Cancelling a Timer makes it unusable, so a fresh Timer is created for every scheduled save.
     */
    private Timer timer = new Timer();
    /**
     * Kept so the next bind can detach it; otherwise a recycled holder would stack one watcher per
     * bind.
     */
    private TextWatcher mNameWatcher;
    private final long DELAY = 2000; // in ms


    /**
     * Builds the media adapter and looks up views once per holder; mCorrectiveActionTitle must not
     * be null because equals is called on it.
     */
    public CorrectiveActionViewHolder(Fragment fragment, View itemView, final CorrectiveActionHolderListener mCorrectiveActionListner, List<RemoteGroup> mUsers, String mCorrectiveActionTitle, MediaCorrectiveActionViewHolderListener mMediaViewHolderListener) {
        super(itemView);
        this.mMediaViewHolderListener = mMediaViewHolderListener;
        mMedia = new ArrayList<>();
        mMediaAdapter = new MediaAdapter(fragment, this.mMediaViewHolderListener, mMedia);
        this.mCorrectiveActionTitle = mCorrectiveActionTitle;
        this.mCorrectiveActionListner = mCorrectiveActionListner;
        this.mUsers = mUsers;
        mLinearLayoutCompleted = (LinearLayout) itemView.findViewById(R.id.layout_complete);
        fragment_create_audit_auditor_layout = (RelativeLayout) itemView.findViewById(R.id.fragment_create_audit_auditor_layout);
        mLineraContainer = (LinearLayout) itemView.findViewById(R.id.layout_contianer);
        mAuditorTv =  (TextView) itemView.findViewById(R.id.fragment_create_audit_auditor_tv);
        finish_reopen_corrective_action = (TextView) itemView.findViewById(R.id.finish_reopen_corrective_action);
        mTextTitleCompleted = (TextView) itemView.findViewById(R.id.title_completed);
        mhintTitelCorectiveAction = (TextView) itemView.findViewById(R.id.hint_title);
        mDeleteCorrectiveAction = (TextView) itemView.findViewById(R.id.delete_correctiveAction);
        media_corrective_action_rv = (RecyclerView) itemView.findViewById(R.id.media_corrective_action_rv);
        mAuditorLayout = (RelativeLayout) itemView.findViewById(R.id.fragment_create_audit_auditor_layout);
        layout_add_new_picture_corrective_action = (RelativeLayout) itemView.findViewById(R.id.layout_add_new_picture_corrective_action);

        mUserSpinner = (Spinner) itemView.findViewById(R.id.fragment_create_audit_auditor_spinner);
        mEditNameCorrectiveAction = (EditText) itemView.findViewById(R.id.tet_content_corrective_action);
        mTextViewCorrectiveActionDate = (TextView) itemView.findViewById(R.id.text_due_date);

        // The strip scrolls horizontally and its size follows the number of media items.
        media_corrective_action_rv.setHasFixedSize(false);
        media_corrective_action_rv.setLayoutManager(new ChildCustomLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        media_corrective_action_rv.setAdapter(mMediaAdapter);

        // With a title of "CA" the label becomes the delete string, a space, then "CA"; an empty
        // title uses the default delete string.
        if (!this.mCorrectiveActionTitle.equals(""))
            mDeleteCorrectiveAction.setText(itemView.getContext().getString(R.string.delete) + " " + this.mCorrectiveActionTitle);
        else
            mDeleteCorrectiveAction.setText(R.string.corrective_action_delete);

    }

    public void bindViewHolder(RemoteCorrectiveAction remoteCorrectiveAction, BaseActivity activity) {
        this.mRemoteCorrectiveAction = remoteCorrectiveAction;
        mDate = mRemoteCorrectiveAction.getmDueDate();
        // A null file list leaves the media strip empty instead of showing the previous row's
        // media.
        mMedia.clear();
        if (mRemoteCorrectiveAction.getFiles() != null) {
            mMedia.addAll(mRemoteCorrectiveAction.getFiles());
        }
        mMediaAdapter.notifyDataSetChanged();

        this.activity = activity;
        // Text, date and completed/open styling are applied only when the due date and completed
        // flag are both non-null.
        if (this.mRemoteCorrectiveAction != null && this.mRemoteCorrectiveAction.getmDueDate() != null && this.mRemoteCorrectiveAction.getmCompleted() != null) {
            mEditNameCorrectiveAction.setText(this.mRemoteCorrectiveAction.getmAction());
            // The cursor is moved to the end through runOnUiThread after the text has been set.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mEditNameCorrectiveAction.setSelection(mEditNameCorrectiveAction.length());

                }
            });
            mTextViewCorrectiveActionDate.setText(this.mRemoteCorrectiveAction.getmDueDate());
            mDate = this.mRemoteCorrectiveAction.getmDueDate();
            // Completed cards are locked: green frame, delete hidden, text and spinner disabled,
            // completion note shown, and the button offers reopening.
            if (this.mRemoteCorrectiveAction.getmCompleted()) {
                mLineraContainer.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.shape_rectangle_green_ca));
                mDeleteCorrectiveAction.setVisibility(View.GONE);
                mEditNameCorrectiveAction.setEnabled(false);
                mUserSpinner.setEnabled(false);
                mTextTitleCompleted.setTextColor(itemView.getContext().getResources().getColor(R.color.bright_green));
                if (!mCorrectiveActionTitle.equals(""))
                    mTextTitleCompleted.setText(mCorrectiveActionTitle + " " + itemView.getContext().getString(R.string.action_completed_light));
                else
                    mTextTitleCompleted.setText(R.string.action_completed);
                mhintTitelCorectiveAction.setText(mRemoteCorrectiveAction.getmCompletionNote());
                finish_reopen_corrective_action.setText(R.string.reouvrir_ca);
                mhintTitelCorectiveAction.setVisibility(View.VISIBLE);

            } else {
                // Open cards restore every view the completed branch hides or disables and clear
                // the completion note.
                fragment_create_audit_auditor_layout.setVisibility(View.VISIBLE);
                mTextViewCorrectiveActionDate.setVisibility(View.VISIBLE);
                mEditNameCorrectiveAction.setVisibility(View.VISIBLE);
                mLineraContainer.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.shape_rectangle_red_ca));
                mEditNameCorrectiveAction.setEnabled(true);
                mUserSpinner.setEnabled(true);
                mDeleteCorrectiveAction.setVisibility(View.VISIBLE);
                if (!mCorrectiveActionTitle.equals(""))
                    mTextTitleCompleted.setText(mCorrectiveActionTitle + " " + itemView.getContext().getString(R.string.action_not_complete_light));
                else
                    mTextTitleCompleted.setText(R.string.action_not_complete);
                mTextTitleCompleted.setTextColor(itemView.getContext().getResources().getColor(R.color.red));
                mhintTitelCorectiveAction.setText("");
                finish_reopen_corrective_action.setText(R.string.complerter_ca);
                mhintTitelCorectiveAction.setVisibility(View.GONE);

            }
        }
        // Detach the watcher from the previous bind before adding a new one.
        if (mNameWatcher != null)
            mEditNameCorrectiveAction.removeTextChangedListener(mNameWatcher);
        mNameWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Every keystroke cancels the pending save, so only the save scheduled after the
                // last change survives.
                if (timer != null)
                    timer.cancel();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                Localytics.tagEvent("Edit a question");
                // Requiring focus skips programmatic text changes; empty text and text equal to
                // the stored action schedule nothing. Typing "a" then "ab" within two seconds
                // cancels the first timer, so a single save runs 2000 ms after "ab".
                if (mEditNameCorrectiveAction.isFocused() && !s.toString().isEmpty() && !s.toString().equals(mRemoteCorrectiveAction.getmAction())) {

                    // save only once typing has paused for DELAY ms
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's background thread, so the save is
                            // moved back to the UI thread, where it reads the EditText.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateRemoteCorrectiveAction();
                                }
                            });
                        }
                    }, DELAY);
                }
            }
        };
        mEditNameCorrectiveAction.addTextChangedListener(mNameWatcher);

        mDeleteCorrectiveAction.setPaintFlags(mDeleteCorrectiveAction.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mDeleteCorrectiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects the row's current place in
                // the adapter.
                mCorrectiveActionListner.onDeleteCloicked(getAdapterPosition(), mRemoteCorrectiveAction);

            }
        });
        layout_add_new_picture_corrective_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCorrectiveActionListner.onAddMediaClickListner(getAdapterPosition(), mRemoteCorrectiveAction);
            }
        });
        finish_reopen_corrective_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boolean.TRUE.equals treats a null completed flag as open, which routes the click
                // to completion.
                if (!Boolean.TRUE.equals(mRemoteCorrectiveAction.getmCompleted()))
                    mCorrectiveActionListner.onCompleteCloicked(getAdapterPosition(), mRemoteCorrectiveAction);
                else
                    mCorrectiveActionListner.onReopenCloicked(getAdapterPosition(), mRemoteCorrectiveAction);
            }
        });
        // A new adapter is built on each bind over the shared user list.
        mUserAdapter = new GroupAdapter(this.activity, mUsers);
        mUserSpinner.setAdapter(mUserAdapter);
        mUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Selecting position 0 clears the responsible id, and saves only if an id was set.
                if (position > 0) {
                    if (mAuditor == null || mUsers.get(position).getmGroupId() != mAuditor.getmGroupId()) {
                        mAuditor = mUsers.get(position);
                        // The group id is narrowed to int before it is stored.
                        mRemoteCorrectiveAction.setmPersonReposnsableID(mAuditor.getmGroupId().intValue());
                        updateRemoteCorrectiveAction();
                    }
                } else {
                    if (mRemoteCorrectiveAction.getmPersonReposnsableID() != null) {
                        mRemoteCorrectiveAction.setmPersonReposnsableID(null);
                        updateRemoteCorrectiveAction();
                    }

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The responsible-person area and the due date respond to clicks only while the action is
        // not completed.
        mAuditorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Boolean.TRUE.equals(mRemoteCorrectiveAction.getmCompleted()))
                    mCorrectiveActionListner.mAuditLayoutlCiked(getAdapterPosition(), mRemoteCorrectiveAction);
            }
        });
        mTextViewCorrectiveActionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Boolean.TRUE.equals(mRemoteCorrectiveAction.getmCompleted()))
                    showDatePickerDialog();
            }
        });
        updateUsersView();
    }

    /**
     * Seeds the picker with the year, month and day parsed from mDate and shows it through the
     * activity's fragment manager with mOnDateSetListener as its callback.
     */
    private void showDatePickerDialog() {
        DatePickerDialogFragment newFragment = DatePickerDialogFragment.newInstance();
        Calendar c = DateUtil.convertToLocalDate(mDate);
        Bundle bundle = new Bundle();
        bundle.putInt("year", c.get(Calendar.YEAR));
        bundle.putInt("month", c.get(Calendar.MONTH));
        bundle.putInt("day", c.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("min", 1);
        newFragment.setArguments(bundle);
        newFragment.setCallBack(mOnDateSetListener);
        newFragment.show(activity.getSupportFragmentManager(), "date_picker");
    }

    /**
     * Builds a Calendar from the picked values, which keeps the current time of day, then formats
     * it, shows it and saves at once.
     */
    private DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar date = Calendar.getInstance();
            date.set(year, monthOfYear, dayOfMonth);
            mDate = DateUtil.convertDateToString(date);

            mTextViewCorrectiveActionDate.setText(mDate);
            updateRemoteCorrectiveAction();

        }
    };

    /**
     * Both the current text and mDate are copied into the record on every save, so changing the
     * date also saves any unsaved text.
     */
    private void updateRemoteCorrectiveAction() {
        mTitleCorrectiveAction = mEditNameCorrectiveAction.getText().toString();
        mRemoteCorrectiveAction.setmDueDate(mDate);
        mRemoteCorrectiveAction.setmAction(mTitleCorrectiveAction);
        //api call
        if (mRemoteCorrectiveAction.getmLocalAuditItemId().longValue() != -99L) {
            // The update callbacks are empty, so the result of the API call is not used here.
            NMKApiUtil.updateCorrectiveAction(this.activity, mRemoteCorrectiveAction, false, new CorrectiveActionCallbacks() {
                @Override
                public void onCAUpdated(RemoteCorrectiveAction mRemoteCorrectiveAction) {

                }

                @Override
                public void onCACreated(RemoteCorrectiveAction mRemoteCorrectiveAction) {

                }

                @Override
                public void onCADeleted(Boolean success) {

                }

            });
        } else {
            mCorrectiveActionListner.onUpdateOffline(getAdapterPosition(), mRemoteCorrectiveAction);
        }
    }

    /**
     * Shows the spinner and selects the entry whose group id matches the record's responsible id.
     */
    private void updateUsersView() {
        if (mRemoteCorrectiveAction != null) {
            mAuditorTv.setVisibility(View.GONE);
            mUserSpinner.setVisibility(View.VISIBLE);
            int i = 0;
            mAuditor = null;
            for (i = 0; i < mUsers.size(); i++) {
                // Comparing as strings matches ids by value across types: a group id 42L and a
                // responsible id 42 both give "42".
                if (String.valueOf(mUsers.get(i).getmGroupId()).equals(String.valueOf(mRemoteCorrectiveAction.getmPersonReposnsableID()))) {
                    mAuditor = mUsers.get(i);
                    mAuditorTv.setText(mAuditor.getmName());
                    break;
                }
            }
            // When no entry matches, the loop ends at mUsers.size() and the selection falls back
            // to position 0.
            if (i >= mUsers.size())
                i = 0;
            mUserSpinner.setSelection(i);
        }

    }
}
