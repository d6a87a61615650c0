/*
 * Drives one editable corrective-action card in a RecyclerView. bind copies a
 * RemoteCorrectiveAction into the views and reattaches every click handler, and edits to the
 * title, the due date or the responsible user all end in saveChanges. saveChanges writes the
 * edited title and date back into the bound model, then either queues the model for sync through
 * AuditDataManager or hands it to the CorrectiveActionListener. Title typing is debounced by a
 * Timer. A title edit that is still pending when the holder is rebound to another action is saved
 * first.
 */
package app.audit.ui.holder;

import android.app.DatePickerDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.views.ChildCustomLinearLayoutManager;

import app.audit.tasks.AuditDataManager;
import app.core.listeners.BaseToolbarActivity;
import app.audit.ui.groups.GroupItem;
import app.audit.ui.holder.listeners.CorrectiveActionListener;
import app.audit.ui.holder.listeners.CorrectiveActionListener2;
import app.audit.dialogs.DatePickerFragment;
import app.audit.adapter.MediaAdapter;
import app.audit.adapter.UserAutoCompleteAdapter;
import app.logging.LogManager;
import app.session.UserSession;
import app.util.DateUtils;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class CorrectiveActionViewHolder extends RecyclerView.ViewHolder {

    /**
     * The action currently shown. It is null until the first bind, and every click handler and
     * saveChanges read it, so none of them may run before bind.
     */
    public RemoteCorrectiveAction mRemoteCorrectiveAction;

    public List<RemoteGroup> mUsers;

    public UserAutoCompleteAdapter mUserAdapter;

    /**
     * Due date text kept apart from the model so the date picker can change it; saveChanges copies
     * it into the model.
     */
    public String mDate;
    public static final int DEFAULT_POSITION = 0;
    /**
     * Set on every bind. showDatePicker needs its fragment manager, and saveChanges passes it to
     * AuditDataManager.
     */
    public BaseToolbarActivity activity;

    private final CorrectiveActionListener2 mMediaViewHolderListener;
    private final List<RemoteMedia> mMedia;
    private final MediaAdapter mMediaAdapter;

    private final CorrectiveActionListener mCorrectiveActionListner;
    private final LinearLayout mLineraContainer;
    private final TextView mAuditorTv;
    private final TextView finish_reopen_corrective_action;
    private final TextView mTextTitleCompleted;
    private final TextView mhintTitelCorectiveAction;
    private final TextView mDeleteCorrectiveAction;
    private final RelativeLayout fragment_create_audit_auditor_layout;
    private final ImageView mInviteUserIcon;
    private final RecyclerView media_corrective_action_rv;
    private final RelativeLayout layout_add_new_picture_corrective_action;
    private final AutoCompleteTextView mUserAutoComplete;
    private final LinearLayout mLinearLayoutCompleted;
    private final RelativeLayout mAuditorLayout;
    public EditText mEditNameCorrectiveAction;
    public TextView mTextViewCorrectiveActionDate;
    /**
     * The group matched as responsible person. Each bind resets it to null and then looks it up
     * again in the user list, so the item-click handler can tell whether a pick is a real change.
     */
    private RemoteGroup mAuditor;


    /**
     * Milliseconds of pause in typing before a title edit is saved.
     */
    private final long DELAY = 2000;
    public String mTitleCorrectiveAction = null;
    /**
     * Replaced by a fresh Timer for each scheduled save, because a cancelled java.util.Timer
     * cannot schedule further tasks.
     */
    private Timer timer = new Timer();
    /**
     * True while a title edit waits for its delayed save. While it is set, bind leaves the edit
     * text as typed instead of overwriting it from the model.
     */
    private boolean mTitleCorrectiveActionEdited = false;

    /**
     * Static but takes the holder, so the picker opens on that holder's current mDate and reports
     * back through that holder's mOnDateSetListener.
     */
    public static void showDatePicker(CorrectiveActionViewHolder correctiveActionViewHolder) {
        DatePickerFragment dpf = new DatePickerFragment();
        Calendar calendar = DateUtils.toCalendar(correctiveActionViewHolder.mDate);
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, for example 2 for March, and onDateSet feeds the picked
        // month straight back into Calendar.set, so the same base is used both ways.
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("min", 1);
        dpf.setArguments(args);

        dpf.setOnDateSetListener(correctiveActionViewHolder.mOnDateSetListener);
        dpf.show(correctiveActionViewHolder.activity.getSupportFragmentManager(), "date_picker");
    }

    /**
     * Builds the media strip and the debounced title watcher once; everything tied to a particular
     * action is set up later in bind.
     */
    public CorrectiveActionViewHolder(Fragment fragment, View itemView, CorrectiveActionListener correctiveActionListener, CorrectiveActionListener2 mediaViewHolderListener) {
        super(itemView);
        mMediaViewHolderListener = mediaViewHolderListener;
        mMedia = new ArrayList<>();
        // The adapter gets the mMedia list itself, so the clear and addAll calls in bind change
        // what it shows once notifyDataSetChanged runs.
        mMediaAdapter = new MediaAdapter(fragment,mMediaViewHolderListener, mMedia, true);
        mCorrectiveActionListner = correctiveActionListener;
        mLinearLayoutCompleted = itemView.findViewById(R.id.layout_complete);
        fragment_create_audit_auditor_layout =  itemView.findViewById(R.id.fragment_create_audit_auditor_layout);
        mInviteUserIcon = itemView.findViewById(R.id.fragment_create_audit_auditor_add_iv);
        mLineraContainer = itemView.findViewById(R.id.layout_contianer);
        mAuditorTv = itemView.findViewById(R.id.fragment_create_audit_auditor_tv);
        finish_reopen_corrective_action = itemView.findViewById(R.id.finish_reopen_corrective_action);
        mTextTitleCompleted = itemView.findViewById(R.id.title_completed);
        mhintTitelCorectiveAction = itemView.findViewById(R.id.hint_title);
        mDeleteCorrectiveAction = itemView.findViewById(R.id.delete_correctiveAction);
        media_corrective_action_rv = itemView.findViewById(R.id.media_corrective_action_rv);
        mAuditorLayout = itemView.findViewById(R.id.fragment_create_audit_auditor_layout);
        layout_add_new_picture_corrective_action = itemView.findViewById(R.id.layout_add_new_picture_corrective_action);
        mUserAutoComplete = itemView.findViewById(R.id.user_auto_complete_with_dropdown);
        mEditNameCorrectiveAction = itemView.findViewById(R.id.tet_content_corrective_action);
        mTextViewCorrectiveActionDate = itemView.findViewById(R.id.text_due_date);
        media_corrective_action_rv.setHasFixedSize(false);

        // Media thumbnails scroll horizontally inside the card.
        final ChildCustomLinearLayoutManager layoutManager = new ChildCustomLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        media_corrective_action_rv.setLayoutManager(layoutManager);
        media_corrective_action_rv.setAdapter(mMediaAdapter);

        UserSession userSession = UserSession.INSTANCE;
        // When the session has an SSO subdomain, the invite-user icon is hidden.
        if(userSession.getSsoSubdomain() != null) {
            mInviteUserIcon.setVisibility(View.GONE);
        }
        mEditNameCorrectiveAction.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the save scheduled by the one before, so only the last
                // pause of DELAY leads to a save.
                if(timer != null) {
                    timer.cancel();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // save the edited title once typing has paused
                if(mEditNameCorrectiveAction.isFocused() && (!s.toString().isEmpty() && !s.toString().equals(mRemoteCorrectiveAction.getmAction()))) {
                    // A save is scheduled only when the field has focus, the text is not empty and
                    // the text differs from the model's action. Text set while the field lacks
                    // focus, and an emptied field, therefore start no save.
                    mTitleCorrectiveActionEdited = true;
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A TimerTask runs on the Timer's own thread, so the save is posted
                            // back to the view's UI thread, where it can touch views.
                            itemView.post(() -> {
                                // The flag is checked again because bind may already have flushed
                                // this edit in the meantime; clearing it first stops a second save
                                // of the same edit.
                                if (mTitleCorrectiveActionEdited) {
                                    mTitleCorrectiveActionEdited = false;
                                    saveChanges();
                                }
                            });
                        }
                    }, DELAY);
                }
            }
        });




       }

    /**
     * Called on each use or reuse of the holder. It flushes a pending title edit of the previous
     * action, swaps in the new action, users and media, restyles the card by completion state, and
     * reattaches every listener so they act on the new action.
     */
    public void bind(RemoteCorrectiveAction remoteCorrectiveAction, List<RemoteGroup> users, String namePersonResponbable,BaseToolbarActivity baseToolbarActivity) {
        // Only a rebind to an action with a different id flushes the edit; a rebind to the same
        // action keeps the timer running, so typing in progress is not interrupted.
        if (mRemoteCorrectiveAction != null && mTitleCorrectiveActionEdited && !Objects.equals(mRemoteCorrectiveAction.getId(), remoteCorrectiveAction.getId())) {
            timer.cancel();
            mTitleCorrectiveActionEdited = false;
            // The flush repeats the watcher's checks, so an empty title or one equal to the stored
            // action is dropped. It runs before mRemoteCorrectiveAction and mDate are replaced, so
            // saveChanges writes the old action with its own date.
            String pending = mEditNameCorrectiveAction.getText().toString();
            if (!pending.isEmpty() && !pending.equals(mRemoteCorrectiveAction.getmAction()))
                saveChanges();
        }
        mRemoteCorrectiveAction = remoteCorrectiveAction;
        mUsers = users;
        mMedia.clear();
        if (remoteCorrectiveAction.getFiles() != null)
            mMedia.addAll(remoteCorrectiveAction.getFiles());
        mMediaAdapter.notifyDataSetChanged();
        activity = baseToolbarActivity;
        // Taken from the model so that an unsaved picker date from the previous action does not
        // carry over.
        mDate = remoteCorrectiveAction.getmDueDate();
        mAuditor = null;

        if (mRemoteCorrectiveAction != null) {
            // Completed and not-completed styling is applied only when both the due date and the
            // completion flag are set; if either is null, the views keep whatever the previous
            // binding left.
            if(mRemoteCorrectiveAction.getmDueDate() != null && mRemoteCorrectiveAction.getmCompleted() != null) {
                // While an edit is pending for this same action, the typed text is kept rather
                // than reset to the stored action.
                if(!mTitleCorrectiveActionEdited)
                    ViewUtils.setTextIfChanged(mEditNameCorrectiveAction, mRemoteCorrectiveAction.getmAction());
                mTextViewCorrectiveActionDate.setText(mRemoteCorrectiveAction.getmDueDate());
                mDate =  mRemoteCorrectiveAction.getmDueDate();
                // Completed gives a green card with delete hidden, the title and user picker
                // disabled, the completion note shown and a reopen button. Otherwise the card is
                // red, the fields are editable and the button offers completion.
                if (mRemoteCorrectiveAction.getmCompleted()) {
                    mLineraContainer.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.shape_rectangle_green_ca));
                    mDeleteCorrectiveAction.setVisibility(View.GONE);
                    mEditNameCorrectiveAction.setEnabled(false);
                    mUserAutoComplete.setEnabled(false);
                    mTextTitleCompleted.setTextColor(itemView.getContext().getResources().getColor(R.color.bright_green));

                    // An empty responsible-person name falls back to the generic string; otherwise
                    // the name is placed before the light string, so a name X gives "X " followed
                    // by that string.
                    if(!namePersonResponbable.equals(""))
                    {
                        String title = namePersonResponbable + " " + itemView.getContext().getString(R.string.action_completed_light);
                        mTextTitleCompleted.setText(title);
                    }else  mTextTitleCompleted.setText(R.string.action_completed);

                    mhintTitelCorectiveAction.setText(mRemoteCorrectiveAction.getmCompletionNote());
                    finish_reopen_corrective_action.setText(R.string.reouvrir_ca);
                    mhintTitelCorectiveAction.setVisibility(View.VISIBLE);
                } else {
                    fragment_create_audit_auditor_layout.setVisibility(View.VISIBLE);
                    mTextViewCorrectiveActionDate.setVisibility(View.VISIBLE);
                    mEditNameCorrectiveAction.setVisibility(View.VISIBLE);
                    mLineraContainer.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.shape_rectangle_red_ca));
                    mEditNameCorrectiveAction.setEnabled(true);
                    mUserAutoComplete.setEnabled(true);
                    mDeleteCorrectiveAction.setVisibility(View.VISIBLE);

                    if(!namePersonResponbable.equals(""))
                    {
                        String title = namePersonResponbable + " " + itemView.getContext().getString(R.string.action_not_complete_light);
                        mTextTitleCompleted.setText(title);
                    } else mTextTitleCompleted.setText(R.string.action_not_complete);

                    mTextTitleCompleted.setTextColor(itemView.getContext().getResources().getColor(R.color.red));
                    mhintTitelCorectiveAction.setText("");
                    finish_reopen_corrective_action.setText(R.string.complerter_ca);
                    mhintTitelCorectiveAction.setVisibility(View.GONE);
                }
            }
        }

        if(!namePersonResponbable.equals(""))
        {
            String deleteText = itemView.getContext().getString(R.string.delete) + " " + namePersonResponbable;
            mDeleteCorrectiveAction.setText(deleteText);
        } else mDeleteCorrectiveAction.setText(R.string.corrective_action_delete);
        // OR-ing keeps the view's existing paint flags and adds the underline.
        mDeleteCorrectiveAction.setPaintFlags(mDeleteCorrectiveAction.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Listeners are reattached on each bind. getAdapterPosition is read at click time, so the
        // reported position follows later moves of the row.
        mDeleteCorrectiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCorrectiveActionListner.onDeletCorrectiveActionClicked(getAdapterPosition(), mRemoteCorrectiveAction);
            }
        });

        layout_add_new_picture_corrective_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCorrectiveActionListner.onAddMediaProblemClicked(getAdapterPosition(), mRemoteCorrectiveAction);
            }
        });


        finish_reopen_corrective_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boolean.TRUE.equals treats a null completion flag as not completed, so such an
                // action offers finishing.
                if(!Boolean.TRUE.equals(mRemoteCorrectiveAction.getmCompleted()))
                    mCorrectiveActionListner.onFinishCorrectiveActionClicked(getAdapterPosition(), mRemoteCorrectiveAction);
                else {
                    mCorrectiveActionListner.onReopenCorrectiveActionClicked(getAdapterPosition(), mRemoteCorrectiveAction);
                }
            }
        });


         // Users are wrapped as GroupItem.Group entries, and a new adapter is built on every bind,
         // so the drop-down lists only this bind's users.
         List<GroupItem> mUsers2 = new ArrayList<>();
        for (RemoteGroup remoteGroup : mUsers) {
            mUsers2.add(new GroupItem.Group(remoteGroup));
        }
        mUserAdapter = new UserAutoCompleteAdapter(activity);
        mUserAutoComplete.setAdapter(mUserAdapter);
        mUserAdapter.addAll(mUsers2);
        // A tap opens the full drop-down without any typed text.
        mUserAutoComplete.setOnClickListener(v -> ((AutoCompleteTextView) v).showDropDown());
        mUserAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
            GroupItem item = mUserAdapter.getGroupItem(position);
            if (item instanceof GroupItem.Group) {
                // Picking the group already assigned saves nothing. A different group, or any
                // group when none matched, sets the responsible id and saves at once.
                if (mAuditor == null || !((GroupItem.Group) item).getGroup().getmGroupId().equals(mAuditor.getmGroupId())) {
                    mAuditor = ((GroupItem.Group) item).getGroup();
                    // The group id is narrowed with intValue to fit the model's int field.
                    mRemoteCorrectiveAction.setmPersonReposnsableID(mAuditor.getmGroupId().intValue());
                    saveChanges();
                }
            }
        });

         mAuditorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the auditor layout are ignored for completed actions.
                if(!Boolean.TRUE.equals(mRemoteCorrectiveAction.getmCompleted()))
                    mCorrectiveActionListner.onResponsablePersonCorrectiveActionClicked(getAdapterPosition(), mRemoteCorrectiveAction);
            }
        });

        mTextViewCorrectiveActionDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Completed actions keep their due date: the picker opens only when the action is
                // not completed.
                if(!Boolean.TRUE.equals(mRemoteCorrectiveAction.getmCompleted())) {
                    showDatePicker(CorrectiveActionViewHolder.this);
                }
            }
        });


         if(mRemoteCorrectiveAction != null) {
           mAuditorTv.setVisibility(View.GONE);
          mUserAutoComplete.setVisibility(View.VISIBLE);
            // Finds the current responsible person by comparing the ids as strings, so differing
            // numeric types still match; for example, group id 42 and responsible id 42 both give
            // "42". The first match wins.
            int pos = -1;
            for (int i = 0; i < mUsers.size(); i++) {
                if (String.valueOf(mUsers.get(i).getmGroupId()).equals(String.valueOf(mRemoteCorrectiveAction.getmPersonReposnsableID()))) {
                    pos = i;
                    RemoteGroup user = mUsers.get(pos);
                    mAuditor = user;
                    mAuditorTv.setText(mAuditor.getmName());
                    break;
                }
            }

             // With no match the field is cleared. Passing false to setText stops the text from
             // filtering and opening the drop-down.
             if (pos > -1)
                 mUserAutoComplete.setText(mAuditor.getmName(), false);
             else
                 mUserAutoComplete.setText("", false);
        }
    }

        /**
         * A field initializer, so it exists before any picker is shown. It writes the picked date
         * into mDate and the date view, then saves at once.
         */
        private final DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
              // Only year, month and day are set; the remaining fields keep the current moment's
              // values.
              Calendar mCurrentDate = Calendar.getInstance();
               mCurrentDate.set(year, monthOfYear, dayOfMonth);
                mDate =  DateUtils.format(mCurrentDate);
                mTextViewCorrectiveActionDate.setText(mDate);
                saveChanges();
            }
        };

    /**
     * Copies the edit text and mDate into the bound action, so every save path also stores the
     * current title and date, even when a date or user change triggers it.
     */
    public final void saveChanges() {
        mTitleCorrectiveAction = mEditNameCorrectiveAction.getText().toString();
        mRemoteCorrectiveAction.setmDueDate(mDate);
        mRemoteCorrectiveAction.setmAction(mTitleCorrectiveAction);
        // Any local audit item id other than -99 is queued for sync and saved through
        // AuditDataManager with a callback that ignores every result. The value -99 instead hands
        // the action to the CorrectiveActionListener with the row position.
        if(mRemoteCorrectiveAction.getmLocalAuditItemId() != -99) {
            app.listeners.CorrectiveActionListener callback = new app.listeners.CorrectiveActionListener() {
                @Override
                public void onCompletionChanged(Boolean result) {
                }

                @Override
                public void onCorrectiveActionLoaded(RemoteCorrectiveAction action) {
                }

                @Override
                public void onCorrectiveActionUpdated(RemoteCorrectiveAction action) {
                }
            };
            // The status is set before the save call, so the stored copy carries the queued
            // status.
            mRemoteCorrectiveAction.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            LogManager.logAction("Update  Corrective Action in offline mode", "Update", AuditDataManager.class.getCanonicalName());
            AuditDataManager.saveCorrectiveAction(activity, mRemoteCorrectiveAction, callback);
        }
        else mCorrectiveActionListner.onCorrectiveActionUpdated(getAdapterPosition(), mRemoteCorrectiveAction);
    }
}
