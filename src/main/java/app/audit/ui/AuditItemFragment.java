/*
 * Shows and edits one audit item: its fields, status, media, linked assets and corrective actions.
 * An activity-scoped view model feeds LiveData observers that call setAudit, bindAuditItem and
 * refreshCorrectiveActions, which copy the loaded values into working fields and views.
 * saveAuditItem writes those fields back through the offline sync layer, and the saved item
 * returns through onAuditItemUpdated. Buttons open dialogs and activities whose answers come back
 * to onActivityResult by request code. Text edits are batched into one delayed save, and a saved
 * status change can reset later items of the same group when the item carries a jump indicator.
 */
package app.audit.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.AddAssetsActivity;
import com.belmenix.audit.activities.AuditActivity;
import com.belmenix.audit.activities.BarCodeScannerActivity;
import com.belmenix.audit.activities.ListAssetsActivity;
import com.belmenix.audit.activities.PhotoActivity;
import com.belmenix.audit.activities.PhotoDrawActivity;
import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.utils.AudioRecorder;
import com.belmenix.audit.utils.CustomLinearLayoutManager;
import com.belmenix.audit.utils.PictureUtil;

import app.core.listeners.BaseToolbarActivity;
import app.listeners.AssetListener;
import app.listeners.AuditItemListener;
import app.listeners.CorrectiveActionListener;
import app.listeners.MediaListener;
import app.listeners.MediaSaveListener;
import app.listeners2.CompletionListener;
import app.audit.adapter.AssetAdapter;
import app.audit.adapter.CorrectiveActionAdapter;
import app.audit.adapter.MediaAdapter;
import app.audit.dialogs.AddPhotoDialog;
import app.audit.dialogs.CompleteCorrectiveActionDialog;
import app.audit.dialogs.CreateAuditItemDialog;
import app.audit.dialogs.StatusListDialog;
import app.audit.dialogs.StatusValuePickerDialog;
import app.audit.query.AuditItemViewModel;
import app.audit.tasks.AuditUtilsKt;
import app.audit.tasks.CorrectiveActionLoadTask;
import app.audit.tasks.CorrectiveActionSaveTask;
import app.audit.tasks.MediaSaver;
import app.audit.tasks.OfflineMediaKt;
import app.audit.tasks.OfflineSyncKt;
import app.audit.tasks.SaveCorrectiveActionTask;
import app.audit.ui.holder.listeners.CorrectiveActionListener2;
import app.audit.ui.holder.listeners.MediaViewHolderListener;
import app.database.tables.AuditDatabase;
import app.events.AssetClickEvent;
import app.logging.LogManager;
import app.session.CorrectiveActionPrefs;
import app.session.UserSession;
import app.sync.SyncHelpers;
import app.sync.adapters.CaMediaSync;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the completion, audit-item and corrective-action listener interfaces so the offline
 * save and load tasks it starts can call back into it. The hosting activity must itself implement
 * AuditItemListener, because onAttach casts it to that type.
 */
public class AuditItemFragment extends BaseFragment implements CompletionListener,
        AuditItemListener, CorrectiveActionListener {

    /**
     * When the audit's state equals this text, media clicks and the status button do nothing, the
     * text fields are disabled, and the edit, complete, add and duplicate menu entries are hidden.
     * A null state counts as not complete.
     */
    public static final String COMPLET_TEXT = "complete";

    // Permission Request Codes
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult switches on these two values to
     * start the camera or the audio recorder.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 2;

    // Intent Request Code
    public static final int INTENT_ADD_ASSETS = 5555;

    public static int TEXT_FOCUSED;
    /**
     * When the host is AuditActivity, onCreateView reads these static values to show
     * "position/total". Any other host must supply the numbers as arguments instead.
     */
    public static int mPositionTOShow;
    public static int mTotlaTOShow;

    /**
     * The ID of this fragment's audit item.
     */
    private long mAuditItemId;

    /**
     * Due date of the most recently created corrective action, formatted yyyy-MM-dd and always set
     * to the day after the click.
     */
    public String mDate;


    /**
     * Working copies of the item's fields. bindAuditItem fills them from the loaded item, and
     * saveAuditItem writes every one back, so whatever they hold at save time replaces the item's
     * stored values.
     */
    public String name = null;
    public String group = null;
    public Integer weight = null;
    public String requirement = null;
    public String additionalInfo = null;
    public String notes = null;
    public String details = null;
    /**
     * While a flag is true, bindAuditItem keeps the matching working text instead of reloading it
     * from the model, so text being typed is not overwritten by a reload. saveAuditItem clears all
     * three flags.
     */
    public boolean mAdditionalInfoEdited = false;
    public boolean mNotesEdited = false;
    public boolean mDetailsEdited = false;


    private View mAddAssetButton;
    private RelativeLayout layoutAddAssets;
    private TextView text_create_corrective_action;

    private View mAddAssetsFromBarcodeScannerButton;
    /**
     * Button row for adding a corrective action. It is visible only while the item has fewer than
     * four corrective actions, and it must be non-null before addPhotoMedia attaches a photo to a
     * corrective action.
     */
    public RelativeLayout mRelativeAdCorrectiveAction = null;
    private String mGroup;
    /**
     * Current status label, colour name and percentage. Outside custom mode the percentage is
     * shown only when the status is the last entry of the audit's status list.
     */
    private String mStatus;
    private String mStatusColor;
    private Integer mStatusValue;

    /**
     * One recorder per fragment. It starts after the audio permission is granted, stops and saves
     * on the second press of the audio button, and onDestroy stops it and deletes its temporary
     * file.
     */
    private final AudioRecorder recorder = new AudioRecorder();

    public enum PictureTarget {
        AUDIT_ITEM, CORRECTIVE_ACTION
    }

    /**
     * Which record a new photo is attached to. onActivityResult sets it from request code 10 or 18
     * before the camera or gallery opens, and addPhotoMedia reads it when the picture comes back.
     */
    private PictureTarget PICTURE_TAKING_FOR = PictureTarget.AUDIT_ITEM;

    /**
     * Jump state, copied from the item in bindAuditItem. The process is active only when the
     * indicator is non-empty, and refreshStatus then resets later items of the same group.
     */
    private boolean activeJumpIndicatoreProcess = false;
    private String mJumpCode = "";
    private String mQuestionCode = "";
    private String mJumpIndicator = "";

    /**
     * list on remote audit item has the same group
     */
    private List<RemoteAuditItem> mListRemoteAuditItemSameGroup;

    private AuditItemViewModel mModel;
    private RemoteAuditItem mAuditItem;

    private TextView mNameEt;
    private TextView mPositionText;
    private TextView mGroupEt;
    private TextView mWeightTv;
    private RelativeLayout mStatusBtn;
    private TextView mStatusTv;

    /**
     * True when the item carries its own non-empty status and colour lists. updateStatusLists
     * decides this, and refreshStatus then picks the drawable by colour name instead of by
     * position in the audit's list.
     */
    private boolean mCustomStatus = false;

    private ImageView mStatusIv;
    private TextView mRequirementEt;
    private EditText mAdditionalInfoEt;
    private EditText mNotesEt;
    private EditText mDetailsEt;
    private View mAddPictureButton;
    private View mAddAudioButton;
    private TextView mAddAudioButtonContent;
    private View mAddDrawingButton;

    private RecyclerView mMediaRv;
    private MediaAdapter mMediaAdapter;
    private List<RemoteMedia> mMedia;
    private List<RemoteCorrectiveAction> mCorrectiveActionList;
    /**
     * assets linked to the audit item
     */
    public List<RemoteAsset> mListOfAssets;
    private List<RemoteMedia> mCorrectiveActionMedia;
    private List<RemoteGroup> mGroups;
    /**
     * statusList and colorStatusList are index-aligned: status i is drawn with colour i. Both are
     * rebuilt by updateStatusLists.
     */
    public ArrayList<String> statusList;
    public ArrayList<String> colorStatusList;

    /**
     * Machinery for the delayed save. scheduleItemUpdate creates the handler and runnable lazily,
     * and mUpdatePending tells onPause and the runnable whether a save is still owed.
     */
    private Handler mHandler;
    private Runnable mUpdateAuditItemRunnable;
    private boolean mUpdatePending;

    private RemoteAudit mAudit;

    /**
     * Set when the camera or gallery is launched. Results 11 and 12 import pictures only while it
     * is true, and both results clear it whatever their outcome.
     */
    private boolean mPictureRequested = false;

    private RecyclerView mCorrectiveActionRV;
    private CorrectiveActionAdapter mCorrectiveActionAdapter;

    private RecyclerView mRecyleViewAssets;

    /**
     * AssetAdapetr instance
     */
    public AssetAdapter mLAssetAdpter;


    /**
     * Corrective action that the next corrective-action photo is linked to. It is set through
     * setRemoteCorrectiveAction and read by addPhotoMedia.
     */
    private RemoteCorrectiveAction mRemoteCorretiveAction;
    /**
     * Corrective action the completion dialog works on. Results 16 and 17 fill in its note and
     * completion flag, then save it.
     */
    public RemoteCorrectiveAction mCorrectiveActionControled;
    private AlertDialog mAlertDialog;

    /**
     * Index into mCorrectiveActionList. onCorrectiveActionLoaded replaces the entry at this index
     * and onCompletionChanged removes it.
     */
    public int mPosiotnSelected;

    public static int REQUEST_BARCODE_SCANNER = 55;

    /**
     * Fallback listener, used before onAttach and after onDetach. Its update callback still stores
     * the item, so a save that finishes after detach keeps mAuditItem current.
     */
    private final AuditItemListener sDummyCallbacks = new AuditItemListener() {
        @Override
        public void onAuditItemLoaded(RemoteAuditItem remoteAuditItem) {
        }

        @Override
        public void onAuditItemUpdated(RemoteAuditItem auditItem) {
            mAuditItem = auditItem;
        }
    };

    /**
     * The fragment's current callback object.
     */
    private AuditItemListener mCallbacks = sDummyCallbacks;

    /**
     * Listener for the corrective-action view holders, built around this fragment and handed to
     * the adapter in onCreateView.
     */
    private final CorrectiveActionListener2 mMediaCorrectiveActionViewHolderListener = new InternalActionDetailCallback(this);


    /**
     * Six default colours. In non-custom mode colour i pairs with the audit's status i; for
     * example, the second status is drawn green. Each call builds a new list, which replaces any
     * custom colour list.
     */
    public final void populateColorStatuses() {
        colorStatusList = new ArrayList<>();
        colorStatusList.add("blue");
        colorStatusList.add("green");
        colorStatusList.add("red");
        colorStatusList.add("yellow");
        colorStatusList.add("grey");
        colorStatusList.add("pink");
    }

    /**
     * The MediaViewHolderListener listener instance
     */
    private final MediaViewHolderListener mMediaViewHolderListener = new MediaViewHolderListener() {
        // Asks for confirmation, then deletes the media at this position offline. The listener
        // passed here ignores every callback, so the shown list changes only when the model's
        // media LiveData emits again.
        @Override
        public void onDeleteClick(int position) {
            //long click handler

            final RemoteMedia media = mMedia.get(position);
            //ask about deleting the item
            mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getString(R.string.delete_media_question))
                    .setMessage(R.string.delete_media_question_description)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            OfflineMediaKt.deleteMediaFileOffline((BaseToolbarActivity) getActivity(), media, new MediaSaveListener() {
                                @Override
                                public void onMediaAdded(RemoteMedia media) {

                                }

                                @Override
                                public void onMediaRemoved(RemoteMedia media) {

                                }

                                @Override
                                public void onMediaEnabledChanged(Boolean result) {

                                }
                            });
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        @Override
        public void onClick(int position) {
            // Opening media is allowed only while the audit is not complete. Any file type is
            // opened through openMedia with viewer type 0.
            if (mAudit.getState() == null || !mAudit.getState().equals(COMPLET_TEXT)) {
                //click handler
                RemoteMedia media = mMedia.get(position);
                openMedia(AuditItemFragment.this, media, 0);
            }
        }
    };

    private final app.audit.ui.holder.listeners.CorrectiveActionListener mCorrectiveActionListner = new InternalActionDetailActionCallback(this);


    /**
     * Builds a photo media named "<item name> - year-month-day.jpg". One is added to Calendar's
     * month because Calendar counts months from 0, and nothing is zero-padded, so month 3, day 5
     * ends in "-3-5". PICTURE_TAKING_FOR then decides whether the photo belongs to the item or to
     * a corrective action.
     */
    public final void addPhotoMedia(String path, final boolean showPhoto) {
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        final RemoteMedia media = new RemoteMedia("photo");
        media.setAuditItem(mAuditItem);
        media.setFkAuditItemId(mAuditItem.getId());
        media.setLocalTemplateId(mAuditItem.getId());
        media.setName(mAuditItem.getName() + " - " + year + "-" + month + "-" + day + ".jpg");
        media.setContentType("image/jpeg");
        MediaContent mediaContent = new MediaContent(path);
        media.setMediaContent(mediaContent);

        if (PICTURE_TAKING_FOR == AuditItemFragment.PictureTarget.AUDIT_ITEM) {

            // Item photo: created offline, and the viewer opens with type 0 only when showPhoto is
            // true, which holds only for camera pictures.
            OfflineMediaKt.createMediaFileOffline((BaseToolbarActivity) getActivity(), media, new MediaSaveListener() {
                @Override
                public void onMediaAdded(RemoteMedia media) {
                    if (showPhoto) {
                        openPhotoViewer(media, 0);
                    }
                }

                @Override
                public void onMediaRemoved(RemoteMedia media) {

                }

                @Override
                public void onMediaEnabledChanged(Boolean result) {

                }
            });
        } else if (PICTURE_TAKING_FOR == AuditItemFragment.PictureTarget.CORRECTIVE_ACTION) {
            // Corrective-action photo: the media is linked to the action chosen earlier through
            // setRemoteCorrectiveAction, both by object and by its local id.
            if (mRelativeAdCorrectiveAction != null) {
                media.setmCorrectiveAction(mRemoteCorretiveAction);
                media.setAuditItem(mAuditItem);
                media.setmLocalCAFKId(mRemoteCorretiveAction.getId());

                // Uses var so the anonymous class keeps its extra onMediaCreated method visible;
                // it is called directly below once the database insert returns an id.
                var mediaListener = new MediaListener() {
                    @Override
                    public void onMediaLoaded(final RemoteMedia media) {

                    }

                    // called once the media is saved (not part of MediaListener)
                    public void onMediaCreated(RemoteMedia media) {
                        //check if it is allowed to show the photo view
                        if (showPhoto) {

                            openPhotoViewer(media, 2);
                        } else {
                            mModel.observeAuditItem(requireActivity());
                        }
                    }

                    @Override
                    public void onMediaFlagChanged(Boolean result) {

                    }
                };

                // The media is saved only when the action's auth allows creation. Otherwise
                // nothing is stored and the user gets no feedback.
                if (media.getmCorrectiveAction().getAuth().canCreate()) {
                    media.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);

                    LogManager.logAction("Create Media Corrective action File in offline mode", "Create", OfflineSyncKt.class.getCanonicalName());

                    final Context context = NMKApplication.getAppContext();
                    final ContentResolver contentResolver = context.getContentResolver();
                    List<Long> ids;
                    // The content row and the corrective-action media row are inserted in one
                    // transaction. If either insert throws, setTransactionSuccessful is skipped
                    // and endTransaction rolls both back, so no orphaned content row remains.
                    SQLiteDatabase db = AuditDatabase.getInstance(context).getWritableDatabase();
                    db.beginTransaction();
                    try {
                        long id = MediaSaver.insertMediaContent(db, media.getMediaContent());
                        media.setCreatedAt(DateUtils.now());
                        media.setMediaContentId(id);
                        List<RemoteMedia> list = new ArrayList<>();
                        list.add(media);
                        ids = CaMediaSync.insertAll(list);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    // Only with a returned id: the media takes the first id, its sync is queued,
                    // observers of the corrective-action media URI are notified, and then the
                    // viewer opens with type 2 or the item is reloaded.
                    if (ids != null && ids.size() > 0) {
                        // add corrective action media
                        Long correctiveActionMediaId = ids.get(0);
                        media.setId(correctiveActionMediaId);

                        SyncHelpers.enqueueCorrectiveActionMediaSync(context, correctiveActionMediaId);

                        contentResolver.notifyChange(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, null);
                        mediaListener.onMediaCreated(media);
                    }
                }
            }
        }
    }

    /**
     * Draws the status circle and label. In custom mode the drawable comes from the colour name.
     * Otherwise it comes from the status's position in the audit's status list. When saveChange is
     * true it also saves the item, updates the status row of the audit screen and applies the jump
     * rules.
     */
    public final void refreshStatus(boolean saveChange) {
        int StatusResId = 0;

        if (mCustomStatus) {
            StatusResId = AuditUtilsKt.getCircleDrawableForColor(mStatusColor);
            Drawable statusdrawable = getResources().getDrawable(StatusResId);
            mStatusTv.setText(mStatus);
            mStatusIv.setImageDrawable(statusdrawable);
            if (saveChange) {
                saveAuditItem(false);
            }
        } else {

            // Despite its name, this list holds the audit's status names; the drawable is looked
            // up by the index of mStatus in it.
            ArrayList<String> arrcolors = new ArrayList<>();
            populateColorStatuses();
            arrcolors.addAll(AuditUtilsKt.splitCommaList(mAudit.getStatuses()));

            StatusResId = AuditUtilsKt.getCircleDrawableForIndex(NMKApplication.getAppContext(), mStatus, arrcolors);

            Drawable statusdrawable = getResources().getDrawable(StatusResId);
            mStatusIv.setImageDrawable(statusdrawable);
            // The last audit status is shown with its percentage. For example, with statuses
            // "Good,Fair,Partial", status "Partial" and value 60, the label reads "Partial - 60%".
            // The match ignores case, and statusList must not be empty here.
            if (!mCustomStatus &&
                    mStatus.equalsIgnoreCase(statusList.get(statusList.size() - 1))) {
                mStatusTv.setText(mStatus + " - " + mStatusValue + "%");
            } else {
                mStatusTv.setText(mStatus);
            }
            if (saveChange) {
                saveAuditItem(false);
            }
        }
        // update audit reports status
        AuditFragment fragment = ((AuditFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AuditFragment.class.getCanonicalName()));
        if (fragment != null) {
            fragment.updateSelectedItemStatus(mStatus);
        }


        // active jump function
        if (activeJumpIndicatoreProcess && saveChange) {
            // Each indicator letter is paired with a drawable condition; "Z" matches any status
            // whose circle is not blue. Only saved changes reach this point, because loading calls
            // refreshStatus(false).
            if ((StatusResId == R.drawable.shape_circle_yellow && mJumpIndicator.equals("E")) ||
                    (StatusResId == R.drawable.shape_circle_green && mJumpIndicator.equals("D")) ||
                    (StatusResId == R.drawable.shape_circle_pink && mJumpIndicator.equals("D")) ||
                    (StatusResId != R.drawable.shape_circle_blue && mJumpIndicator.equals("Z")) ||
                    (StatusResId == R.drawable.shape_circle_red && mJumpIndicator.equals("B")) ||
                    (StatusResId == R.drawable.shape_circle_gray && mJumpIndicator.equals("A"))) {
                // Values written to every skipped item: status "N/A", value 0, colour grey.
                Integer newStatusValue = 0;
                String newStatusColor = "grey";
                String newStatus = "N/A";
                // "~END~" resets every later item of the group that is not already grey. Any other
                // jump code is compared as a number with each later item's question code.
                if (mJumpCode.equals("~END~")) {
                    for (int j = 0; j < mListRemoteAuditItemSameGroup.size(); j++) {
                        RemoteAuditItem itemToupateJumbed = mListRemoteAuditItemSameGroup.get(j);
                        // Only items placed after this one are touched, judged by position within
                        // the same-group list from the view model.
                        if (itemToupateJumbed.getPosition() > mAuditItem.getPosition()) {
                            if (!"grey".equals(itemToupateJumbed.getmStatusColor())) {
                                itemToupateJumbed.setStatus(newStatus);
                                itemToupateJumbed.setStatusValue(newStatusValue);
                                itemToupateJumbed.setmStatusColor(newStatusColor);
                                // will get the last update from the callback
                                OfflineSyncKt.updateAuditItemOffline(
                                        (BaseToolbarActivity) getActivity(), itemToupateJumbed, this);
                                if (fragment != null) {
                                    fragment.updateItemStatus(itemToupateJumbed, newStatus);
                                }
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < mListRemoteAuditItemSameGroup.size(); j++) {
                        try {
                            RemoteAuditItem itemToupateJumbed = mListRemoteAuditItemSameGroup.get(j);
                            if (itemToupateJumbed.getPosition() > mAuditItem.getPosition()) {
                                // Example: with jump code "12", a later item with question code
                                // "9" is reset, while codes "12" and "15" are kept. A code that is
                                // not a number throws, is caught below, and only that item is
                                // skipped.
                                if (Integer.parseInt(mJumpCode) > Integer.parseInt(itemToupateJumbed.getmQuestionCode())) {
                                    itemToupateJumbed.setStatus(newStatus);
                                    itemToupateJumbed.setStatusValue(newStatusValue);
                                    itemToupateJumbed.setmStatusColor(newStatusColor);
                                    // will get the last update from the callback
                                    OfflineSyncKt.updateAuditItemOffline(
                                            (BaseToolbarActivity) getActivity(), itemToupateJumbed, this);
                                    if (fragment != null) {
                                        fragment.updateItemStatus(itemToupateJumbed, newStatus);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }


    }


    /**
     * Dispatches results by request code: barcode scan, asset pick, status list 4, status value 5,
     * invite 7, duplicate 8, photo source 10 and 18, completion 16 and 17, drawing 22, camera 11
     * and gallery 12. Almost every branch acts only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_BARCODE_SCANNER) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result must carry extras; the scanned text becomes the new asset's code.
                String rawResult = data.getExtras().getString(BarCodeScannerActivity.RAW_RESULT);


                // The new asset gets the generic asset title and the scanned code. Its creator is
                // set only when the session has a user id, and its facility comes from the item's
                // audit.
                final RemoteAsset mAdd = new RemoteAsset();
                mAdd.setmTilte(getString(R.string.asset));
                mAdd.setmCode(rawResult);

                UserSession session = UserSession.INSTANCE;
                if (session.getUser() != null && session.getUser().getUserId() != null) {
                    mAdd.setmCreatedByID(session.getUser().getUserId().intValue());
                }
                mAdd.setmFacility(mAuditItem.getAudit().getFacility());
                // The created asset arrives in this listener's onAssetDeleted callback, where it
                // is appended to the list. The id list is rebuilt there and the item saved with
                // isFromAdapterChange set, which rebuilds the list once more.
                OfflineSyncKt.createAssetOffline((BaseToolbarActivity) getActivity(), mAdd,
                        mAudit.getFacility(), new AssetListener() {
                            @Override
                            public void onAssetDeleted(RemoteAsset asset) {
                                mListOfAssets.add(asset);
                                mLAssetAdpter.notifyDataSetChanged();
                                mAuditItem.setmListOfAssetsIds(mListOfAssets);

                                // Each entry prefers mAssetsId and falls back to the local id. For
                                // example, an asset with mAssetsId 40 and id 7 contributes 40.
                                // intValue keeps only the low 32 bits of the long.
                                List<Integer> listOfAssetitems = new ArrayList<>();
                                for (RemoteAsset auditlistItem : mListOfAssets) {
                                    listOfAssetitems.add(Integer.valueOf((auditlistItem.getmAssetsId() != null
                                            ? auditlistItem.getmAssetsId()
                                            : auditlistItem.getId()).intValue()));
                                }
                                mAuditItem.setmListOfCheckRemietAsset(listOfAssetitems);
                                saveAuditItem(true);
                            }

                            @Override
                            public void onAssetLoaded(RemoteAsset asset) {

                            }

                            @Override
                            public void onAssetFlagChanged(Boolean result) {

                            }
                        });

            }
        } else if (requestCode == INTENT_ADD_ASSETS) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked asset arrives as the "assets" parcelable and is appended to the list
                // and shown right away.
                RemoteAsset mAdd = data.getExtras().getParcelable("assets");
                mListOfAssets.add(mAdd);
                mLAssetAdpter.notifyDataSetChanged();
                mAuditItem.setmListOfAssetsIds(mListOfAssets);

                List<Integer> listOfAssetitems = new ArrayList<>();
                // Unlike saveAuditItem, this loop skips assets that have neither id.
                for (RemoteAsset auditlistItem : mListOfAssets) {
                    Long id = null;
                    if (auditlistItem.getmAssetsId() != null) {
                        id = auditlistItem.getmAssetsId();
                        listOfAssetitems.add(id.intValue());
                    } else if (auditlistItem.getId() != null) {
                        id = auditlistItem.getId();
                        listOfAssetitems.add(id.intValue());
                    }
                }
                mAuditItem.setmListOfCheckRemietAsset(listOfAssetitems);
                saveAuditItem(true);
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                // Result from the status list dialog: the chosen label and colour replace the
                // current ones before the status is redrawn and saved.
                mStatus = data.getExtras().getString("outStatus");
                mStatusColor = data.getExtras().getString("outStatusColor");

                // The lookup list is chosen like statusList. The picker opens only in non-custom
                // mode and for the last status; for example, with statuses "A,B,C", picking "C"
                // gives index 2, which equals size - 1, so the value picker opens with request
                // code 5.
                ArrayList<String> statusCp = new ArrayList<>();
                if (!mCustomStatus) {
                    statusCp.addAll(AuditUtilsKt.splitCommaList(mAudit.getStatuses()));
                } else {
                    statusCp.addAll(AuditUtilsKt.splitCommaList(mAuditItem.getTextListStatus()));
                }
                refreshStatus(true);
                int statusSelectedId = statusCp.indexOf(mStatus);
                if (!mCustomStatus && statusSelectedId == statusCp.size() - 1) {
                    StatusValuePickerDialog dialog = StatusValuePickerDialog.newInstance(null,
                            mStatus, mStatusValue);
                    dialog.setTargetFragment(this, 5);
                    // A nested fragment shows the dialog through its parent's child manager;
                    // otherwise the activity's manager is used.
                    dialog.show(getParentFragment() != null ?
                                    getParentFragment().getChildFragmentManager() :
                                    getActivity().getSupportFragmentManager(),
                            StatusListDialog.class.getSimpleName());
                }

            }
        } else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                // The value picker returns the status and a percentage, which are redrawn and
                // saved again.
                mStatus = data.getExtras().getString("outStatus");
                mStatusValue = data.getExtras().getInt(
                        "outStatusValue");
                refreshStatus(true);
            }
        } else if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                // Sends an invitation for the returned email. The outcome arrives later as a
                // broadcast handled by mInviteUserResultListener.
                String email = data.getExtras().getString(
                        "outUserEmail");
                OfflineSyncKt.inviteUser((BaseToolbarActivity) getActivity(), email, true);
            }
        } else if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                // Completion dialog result: the action is marked completed with the note and
                // queued to sync, then saved by CorrectiveActionSaveTask with this fragment as
                // listener.
                String noteCompleted = data.getExtras().getString("note_complete");

                AppUtils.hideKeyboard(getActivity());

                // save corrective aciton completed
                mCorrectiveActionControled.setmCompletionNote(noteCompleted);
                mCorrectiveActionControled.setmCompleted(true);
                mCorrectiveActionControled.setIsDeleted(false);

                mCorrectiveActionControled.setmNoteRequired(CorrectiveActionPrefs.INSTANCE.isNoteRequired(NMKApplication.getAppContext()));
                BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
                mCorrectiveActionControled.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);

                LogManager.logAction("Complete  Corrective Action in offline mode", "Update", OfflineSyncKt.class.getCanonicalName());
                new CorrectiveActionSaveTask(this).execute(this.mCorrectiveActionControled);
            }
        } else if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK) {
                // Same as code 16, except the action is marked not completed and saved by
                // SaveCorrectiveActionTask, which also receives the activity.
                String noteCompleted = data.getExtras().getString("note_complete");

                AppUtils.hideKeyboard(getActivity());

                mCorrectiveActionControled.setmCompletionNote(noteCompleted);
                mCorrectiveActionControled.setmCompleted(false);
                mCorrectiveActionControled.setIsDeleted(false);

                mCorrectiveActionControled.setmNoteRequired(CorrectiveActionPrefs.INSTANCE.isNoteRequired(NMKApplication.getAppContext()));
                BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
                mCorrectiveActionControled.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);

                LogManager.logAction("Complete  Corrective Action in offline mode", "Update", OfflineSyncKt.class.getCanonicalName());
                new SaveCorrectiveActionTask((BaseToolbarActivity) getActivity(), this).execute(mCorrectiveActionControled);
            }
        } else if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                // Duplicate dialog result. The clone has its id and position cleared so it is
                // created as a new item with the entered name and group, and the created item is
                // passed on to the host's callbacks.
                String name = data.getStringExtra("name");
                String groupName = data.getStringExtra("group");

                RemoteAuditItem newItem = mAuditItem.clone();
                newItem.setAuditItemId(null);
                newItem.setPosition(null);
                newItem.setName(name);
                newItem.setGrouping(groupName);

                OfflineSyncKt.createAuditItemOffline(
                        (BaseToolbarActivity) getActivity(), mAudit, newItem, new AuditItemListener() {
                            @Override
                            public void onAuditItemLoaded(RemoteAuditItem remoteAuditItem) {

                            }

                            @Override
                            public void onAuditItemUpdated(RemoteAuditItem auditItem) {
                                mCallbacks.onAuditItemUpdated(auditItem);
                            }
                        });
            }
        } else if (requestCode == 10 || requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {

                // The photo-source dialog was opened for the item (10) or for a corrective action
                // (18); the target is stored before the camera or gallery opens.
                if (requestCode == 10) {
                    PICTURE_TAKING_FOR = PictureTarget.AUDIT_ITEM;
                } else if (requestCode == 18) {
                    PICTURE_TAKING_FOR = PictureTarget.CORRECTIVE_ACTION;
                }

                // The returned index selects an AddPhotoAction. Ordinal 0 asks for the camera
                // permission and the camera opens only once it is granted; ordinal 1 opens the
                // gallery with request code 12. An index outside the enum throws.
                int index = data.getExtras().getInt(
                        "outAction", 0);
                AddPhotoDialog.AddPhotoAction action = AddPhotoDialog.AddPhotoAction
                        .values()[index];

                switch (action.ordinal()) {
                    case 0:
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSION);
                        break;

                    case 1:
                        PictureUtil.choosePictures(this, 12);
                        mPictureRequested = true;
                        break;
                }
            }
        } else if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                // The drawing screen returns the saved file path; it is added without opening the
                // viewer.
                String path = data.getStringExtra("outFile");
                addPhotoMedia(path, false);
            }
        } else if (requestCode == 11) {
            // Camera result: the picture is imported only when this fragment asked for it, and
            // only then opened in the viewer.
            if (resultCode == Activity.RESULT_OK && mPictureRequested) {
                String path = PictureUtil.importTakenPicture(this);
                if (path != null) {
                    addPhotoMedia(path, true);
                }
            }
            mPictureRequested = false;
        } else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && mPictureRequested) {
                // Gallery result: each chosen picture becomes its own media, none opened in the
                // viewer.
                List<String> Path = PictureUtil.importChosenPictures(this, data);
                for (String path1 : Path) {
                    addPhotoMedia(path1, false);
                }
            }
            mPictureRequested = false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout attributes are not applied at this
        // point.
        View rootView = inflater.inflate(R.layout.fragment_audit_item, null, false);

        layoutAddAssets = (RelativeLayout) rootView.findViewById(R.id.layout_Add_asset);
        text_create_corrective_action = (TextView) rootView.findViewById(R.id.text_create_corrective_action);

        // Both asset buttons act only while the audit is not terminated, and both return their
        // pick through INTENT_ADD_ASSETS.
        layoutAddAssets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudit != null && !mAudit.isTerminate()) {
                    Intent intent = new Intent(getActivity(), ListAssetsActivity.class);
                    intent.putExtra("facility", AuditItemFragment.this.mAuditItem.getAudit().getFacility());
                    startActivityForResult(intent, INTENT_ADD_ASSETS);
                }
            }
        });

        mAddAssetsFromBarcodeScannerButton = rootView.findViewById(R.id.add_assets_from_barcode_scanner);
        mAddAssetsFromBarcodeScannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudit != null && !mAudit.isTerminate()) {
                    Intent intent = new Intent(getActivity(), BarCodeScannerActivity.class);
                    startActivityForResult(intent, REQUEST_BARCODE_SCANNER);
                }
            }
        });

        mAddAssetButton = rootView.findViewById(R.id.add_asset_button);
        mAddAssetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen needs the facility, so every link to it is checked before the
                // screen is launched.
                if (mAudit != null && mAuditItem != null && mAuditItem.getAudit() != null &&
                        mAuditItem.getAudit().getFacility() != null && !mAudit.isTerminate()) {
                    Intent intent = new Intent(getActivity(), AddAssetsActivity.class);
                    intent.putExtra("facility", mAuditItem.getAudit().getFacility());
                    startActivityForResult(intent, INTENT_ADD_ASSETS);
                }
            }
        });


        // enable the option menu
        setHasOptionsMenu(true);

        mRelativeAdCorrectiveAction = (RelativeLayout) rootView.findViewById(R.id.layout_Add_corrective_action);

        mAddPictureButton = rootView.findViewById(R.id.add_picture_button);
        mAddAudioButton = rootView.findViewById(R.id.add_audio_button);
        mAddAudioButtonContent = rootView.findViewById(R.id.add_audio_button_content);
        mAddDrawingButton = rootView.findViewById(R.id.add_drawing_button);

        // The photo dialog replies with request code 10, which makes the item the photo target.
        mAddPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mAudit != null && !mAudit.isTerminate()) {
                    AddPhotoDialog dialog = AddPhotoDialog.newInstance();
                    dialog.setTargetFragment(AuditItemFragment.this, 10);
                    dialog.show(getFragmentManager(),
                            AddPhotoDialog.class.getCanonicalName());
                }
            }
        });

        mAddAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same button toggles recording: while recording, a press saves the file;
                // otherwise it asks for the permission, and recording starts in
                // onRequestPermissionsResult.
                if (mAudit != null && !mAudit.isTerminate()) {
                    if (recorder.isStarted()) {
                        saveAudioRecording(AuditItemFragment.this);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                REQUEST_RECORD_AUDIO_PERMISSION);
                    }
                }
            }
        });

        mAddDrawingButton.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // The drawing screen replies with request code 22.
                                                     if (mAudit != null && !mAudit.isTerminate()) {
                                                         Intent intent = new Intent(requireActivity(), PhotoDrawActivity.class);
                                                         startActivityForResult(intent, 22);
                                                     }
                                                 }
                                             }
        );

        mRelativeAdCorrectiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored until the audit, the item and the list of corrective actions
                // have loaded.
                if (mAudit == null || mAuditItem == null || mCorrectiveActionList == null) {
                    return;
                }

                // due date: tomorrow
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                c.add(Calendar.DATE, 1);
                Date date = c.getTime();
                mDate = dateFormat.format(date);

                // create new corrective action from audit item and get object remote corrective action
                RemoteCorrectiveAction corrective = new RemoteCorrectiveAction(mDate);
                corrective.setmDueDate(mDate);
                corrective.setmItemsAudit(mAuditItem);
                corrective.setmAction("");
                corrective.setmLocalAuditItemId(mAuditItem.getId());
                BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
                corrective.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                LogManager.logAction("Create Corrective Action  in offline mode", "Create", OfflineSyncKt.class.getCanonicalName());
                new CorrectiveActionLoadTask(AuditItemFragment.this).execute(corrective);
            }
        });

        mNameEt = (TextView) rootView.findViewById(R.id.fragment_audit_item_name_et);

        mPositionText = (TextView) rootView.findViewById(R.id.text_position_in_audit);


        int Position;
        int total;
        // For example, position 3 of 10 is shown as "3/10". Other hosts must pass both numbers as
        // arguments.
        if (getActivity() instanceof AuditActivity) {
            Position = mPositionTOShow;
            total = mTotlaTOShow;
        } else {
            Position = getArguments().getInt("inPosition");
            total = getArguments().getInt("inTotalNumber");
        }

        mPositionText.setText(Position + "/" + total);

        mGroupEt = (TextView) rootView.findViewById(R.id.fragment_audit_item_group_et);
        mWeightTv = (TextView) rootView.findViewById(R.id.fragment_audit_item_weight_tv);
        mStatusBtn = (RelativeLayout) rootView.findViewById(R.id.fragment_audit_item_status_btn);
        mStatusTv = (TextView) rootView.findViewById(R.id.list_item_status_tv);
        mStatusIv = (ImageView) rootView.findViewById(R.id.list_item_status_iv);
        mRequirementEt = (TextView) rootView.findViewById(R.id.fragment_audit_item_requirement_et);
        mAdditionalInfoEt = (EditText) rootView
                .findViewById(R.id.fragment_audit_item_additional_info_et);
        mNotesEt = (EditText) rootView.findViewById(R.id.fragment_audit_item_notes_et);
        mDetailsEt = (EditText) rootView.findViewById(R.id.fragment_audit_item_details_et);

        mStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status dialog is blocked until data has loaded and once the audit is
                // complete. It replies with request code 4.
                if (mAuditItem == null || mAudit == null ||
                        mAudit.getState() != null && mAudit.getState().equals("complete")) {
                    return;
                }

                StatusListDialog dialog = StatusListDialog.newInstance(null, statusList, colorStatusList);
                dialog.setTargetFragment(AuditItemFragment.this, 4);
                dialog.show(getParentFragment() != null ?
                                getParentFragment().getChildFragmentManager() :
                                getActivity().getSupportFragmentManager(),
                        StatusListDialog.class.getSimpleName());
            }
        });


        // Three lists: media scrolls horizontally, while assets and corrective actions run
        // vertically, and corrective actions do not nest-scroll.
        mMediaRv = (RecyclerView) rootView.findViewById(R.id.fragment_audit_item_media_rv);
        mCorrectiveActionRV = (RecyclerView) rootView.findViewById(R.id.corrective_action_container_rv);
        mCorrectiveActionRV.setNestedScrollingEnabled(false);
        mRecyleViewAssets = (RecyclerView) rootView.findViewById(R.id.fragment_audit_item_asset_rv);

        mMediaRv.setHasFixedSize(true);
        mCorrectiveActionRV.setHasFixedSize(true);
        mRecyleViewAssets.setHasFixedSize(true);

        CustomLinearLayoutManager llm = new CustomLinearLayoutManager(getActivity());
        CustomLinearLayoutManager llmCorrectiveAction = new CustomLinearLayoutManager(getActivity());
        CustomLinearLayoutManager llm2 = new CustomLinearLayoutManager(getActivity());
        llm.setOrientation(CustomLinearLayoutManager.HORIZONTAL);
        llm2.setOrientation(CustomLinearLayoutManager.VERTICAL);

        mMediaRv.setLayoutManager(llm);
        mCorrectiveActionRV.setLayoutManager(llmCorrectiveAction);
        mRecyleViewAssets.setLayoutManager(llm2);
        mCorrectiveActionAdapter
                = new CorrectiveActionAdapter(AuditItemFragment.this, (BaseToolbarActivity) getActivity(), mCorrectiveActionListner, mMediaCorrectiveActionViewHolderListener);
        mCorrectiveActionRV.setAdapter(mCorrectiveActionAdapter);
        mCorrectiveActionRV.setItemAnimator(null);
        mMediaAdapter = new MediaAdapter(AuditItemFragment.this, mMediaViewHolderListener, mMedia, true);
        mMediaRv.setAdapter(mMediaAdapter);

        ((BaseToolbarActivity) getActivity()).mOnBackPressedListener = this;
        // enable option menu in action bar
        setHasOptionsMenu(true);

        // Each watcher receives this fragment, so it can reach the private fields through the
        // static accessors below.
        mNotesEt.addTextChangedListener(new NotesTextWatcher(this));

        mAdditionalInfoEt.addTextChangedListener(new AdditionalInfoTextWatcher(this));

        mDetailsEt.addTextChangedListener(new DetailsTextWatcher(this));

        // A new asset list is created on each view creation and bindAuditItem fills it from the
        // item.
        mListOfAssets = new ArrayList<>();
        mLAssetAdpter = new AssetAdapter(mListOfAssets);
        mRecyleViewAssets.setHasFixedSize(true);
        CustomLinearLayoutManager llmVertical = new CustomLinearLayoutManager(getActivity());

        mRecyleViewAssets.setLayoutManager(llmVertical);
        mRecyleViewAssets.setAdapter(mLAssetAdpter);

        return rootView;
    }

    /**
     * Stops any recording in progress and deletes the temporary file, so an unsaved recording does
     * not remain on disk.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        recorder.stop();
        recorder.tempFile().delete();
    }

    /**
     * Called by the event bus between onStart and onStop. Only the click type with ordinal 1 asks
     * whether to unlink the asset; other click types are ignored.
     */
    public void onEvent(AssetClickEvent event) {
        if (event.getClickType().ordinal() == 1) {
            final RemoteAsset mAssets = event.mAssets;
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.unlink_asset_question))
                    .setPositiveButton(R.string.delete, new RemoveAssetConfirmListener(this, mAssets))
                    .setNegativeButton(android.R.string.cancel, new DetailsDialogDismissListener(this)).show();
        }
    }


    /**
     * Home pops the rich editor when it is showing and otherwise closes the activity. Duplicate
     * proposes a new name and opens the create dialog with request code 8.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
                FragmentManager s = getActivity().getSupportFragmentManager();
                RichEditorFragment richfragment = (RichEditorFragment) s.findFragmentByTag(RichEditorFragment.class.getCanonicalName());
                if (richfragment != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.action_duplicate2:
                // grab the current item data before
                final long auditId = mAudit.getId();
                final String itemName = mAuditItem.getName();
                final String duplicateName;

                // The greedy first group leaves only the last digit to the second group. For
                // example, "Room 12" splits into "Room 1" and "2" and becomes "Room 13". A name
                // without a trailing digit, such as "Door", becomes "Door - 2".
                final Pattern trailingDigitPattern = Pattern.compile("^(.*)(\\d+)$");
                final Matcher matcher = trailingDigitPattern.matcher(itemName);

                if (matcher.matches()) {
                    final String noDigitPart = matcher.group(1);
                    final int digitPart = Integer.valueOf(matcher.group(2));
                    duplicateName = noDigitPart + (digitPart + 1);
                } else {
                    duplicateName = itemName + " - 2";
                }
                final String itemGroup = mAuditItem.getGrouping();

                CreateAuditItemDialog dialog = CreateAuditItemDialog.newInstance(
                        R.string.duplicate_item, auditId, duplicateName, itemGroup);
                dialog.setTargetFragment(AuditItemFragment.this, 8);
                dialog.show(requireFragmentManager(), "duplicate_item_dialog");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * grantResults must be exactly one granted entry. A denial, or an empty result from a
     * cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (Arrays.equals(grantResults, new int[]{PackageManager.PERMISSION_GRANTED})) {
                    // Permission has been granted: take the picture.
                    PictureUtil.takePicture(this, 11);
                    mPictureRequested = true;
                }
                break;

            case REQUEST_RECORD_AUDIO_PERMISSION:
                if (Arrays.equals(grantResults, new int[]{PackageManager.PERMISSION_GRANTED})) {
                    // Permission has been granted: start recording.
                    recorder.start();
                    refreshAudioButton();
                }
                break;
        }
    }

    /**
     * Stops the recorder and saves the file. No path means nothing is added; otherwise an audio
     * media named "<item name> - year-month-day.wav" is created offline for the item.
     */
    public static void saveAudioRecording(AuditItemFragment fragment) {
        String path = fragment.recorder.stopAndSave();
        fragment.refreshAudioButton();

        if (path != null) {
            final Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            final RemoteMedia media = new RemoteMedia("audio");
            media.setAuditItem(fragment.mAuditItem);
            media.setFkAuditItemId(fragment.mAuditItem.getId());
            media.setLocalTemplateId(fragment.mAuditItem.getId());
            media.setName(fragment.mAuditItem.getName() + " - " + year + "-" + month + "-" + day + ".wav");
            media.setContentType("audio/wav");
            MediaContent mediaContent = new MediaContent(path);
            media.setMediaContent(mediaContent);

            RemoteAudit audit = fragment.mAuditItem.getAudit();
            DetailsMediaListener detailsMediaListener = new DetailsMediaListener(fragment);
            OfflineMediaKt.createMediaFileOffline((BaseToolbarActivity) fragment.getActivity(), media, detailsMediaListener);

        }
    }

    /**
     * Sets the label and swaps every non-null compound drawable to match the recorder state, so
     * the icon shows whether a press will stop or start recording.
     */
    public final void refreshAudioButton() {
        if (recorder.isStarted()) {
            mAddAudioButtonContent.setText(R.string.recordaduio_text_stop);
        } else {
            mAddAudioButtonContent.setText(R.string.recordaduio_text);
        }

        Drawable[] drawables = mAddAudioButtonContent.getCompoundDrawables();
        Drawable drawable;

        for (int i = 0; i < drawables.length; i++) {
            drawable = drawables[i];
            if (drawable != null) {
                if (recorder.isStarted()) {
                    drawables[i] = requireActivity().getDrawable(R.drawable.upload_3_32);
                } else {
                    drawables[i] = requireActivity().getDrawable(R.drawable.ic_record_sound);
                }
            }
        }

        // getCompoundDrawables returns the left, top, right and bottom slots, so all four are
        // written back.
        mAddAudioButtonContent.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void onAuditItemLoaded(RemoteAuditItem auditItem) {
        mCallbacks.onAuditItemLoaded(auditItem);
    }

    /**
     * Appends the new action and hides the add row once there are four or more. It then reloads
     * the item through the model so the stored data is re-read.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onCorrectiveActionUpdated(RemoteCorrectiveAction correctiveAction) {
        mCorrectiveActionList.add(correctiveAction);
        mCorrectiveActionAdapter.notifyDataSetChanged();

        if (mCorrectiveActionList.size() < 4) {
            mRelativeAdCorrectiveAction.setVisibility(View.VISIBLE);
        } else {
            mRelativeAdCorrectiveAction.setVisibility(View.GONE);
        }

        mModel.observeAuditItem(requireActivity());
    }

    /**
     * Replaces the action at the selected index and relinks it to this item. Any failure, such as
     * an index out of range, is swallowed and the list stays as it was.
     */
    @Override
    public void onCorrectiveActionLoaded(RemoteCorrectiveAction correctiveAction) {
        try {
            correctiveAction.setmLocalAuditItemId(mAuditItem.getId());
            correctiveAction.setmItemsAudit(mAuditItem);
            mCorrectiveActionList.set(mPosiotnSelected, correctiveAction);
            mCorrectiveActionAdapter.notifyItemChanged(mPosiotnSelected);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Forwards to the host first, then keeps the saved copy as the current item.
     */
    @Override
    public void onAuditItemUpdated(RemoteAuditItem auditItem) {
        mCallbacks.onAuditItemUpdated(auditItem);
        mAuditItem = auditItem;
    }

    /**
     * Removes the selected action and always shows the add row again. An out-of-range index is
     * ignored.
     */
    @Override
    public void onCompletionChanged(Boolean result) {

        try {
            mCorrectiveActionList.remove(mPosiotnSelected);
            mCorrectiveActionAdapter.notifyDataSetChanged();

            mRelativeAdCorrectiveAction.setVisibility(View.VISIBLE);

        } catch (IndexOutOfBoundsException ex) {
            ex.getMessage();
        }
    }

    /**
     * The cast throws ClassCastException when the activity does not implement AuditItemListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        mCallbacks = (AuditItemListener) activity;
    }

    /**
     * Requires arguments that hold the item id; the group name is read as well. The lists start
     * empty so observers and adapters never see null before data arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the fragment's argument.
        mAuditItemId = getArguments().getLong("inAuditItemId");
        mGroup = getArguments().getString("inGroup");
        mMedia = new ArrayList<>();
        mCorrectiveActionList = new ArrayList<>();
        mCorrectiveActionMedia = new ArrayList<>();
        mGroups = new ArrayList<>();
    }


    /**
     * Rebuilds the menu on each invalidation. In AuditActivity the audit entries are first hidden,
     * then shown per auth; the completion state then overrides them, and report is always visible
     * while search is always hidden.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.audit_item, menu);
        boolean canCreate = true;
        final UserSession session = UserSession.INSTANCE;
        RemoteUser user = session.getUser();
        if (user != null) {
            canCreate = user.canCreateAuditItems();
        }
        if (getActivity() instanceof AuditActivity) {
            inflater.inflate(R.menu.audit, menu);
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_report).setVisible(false);
            menu.findItem(R.id.action_complete).setVisible(false);
            menu.findItem(R.id.action_discard).setVisible(false);
            menu.findItem(R.id.action_add).setVisible(false);

            if (mAudit != null && mAudit.getAuth().canRead()) {
                menu.findItem(R.id.action_search).setVisible(true);
                menu.findItem(R.id.action_report).setVisible(true);
            }

            if (mAudit != null && mAudit.getAuth().canUpdate()) {
                menu.findItem(R.id.action_edit).setVisible(true);
                menu.findItem(R.id.action_complete).setVisible(true);
            }

            if (mAudit != null && mAudit.getAuth().canDelete()) {
                menu.findItem(R.id.action_discard).setVisible(true);
            }
            if (mAudit != null && mAudit.getAuth().canCreate()) {
                menu.findItem(R.id.action_add).setVisible(true);
            }

            if (mAudit != null && mAudit.getState() != null && mAudit.getState().equals(COMPLET_TEXT)) {
                menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_complete).setVisible(false);
                menu.findItem(R.id.action_add).setVisible(false);
            } else {
                menu.findItem(R.id.action_complete).setVisible(true);
                menu.findItem(R.id.action_edit).setVisible(true);
                menu.findItem(R.id.action_add).setVisible(canCreate);
            }

            menu.findItem(R.id.action_report).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(false);
        }
        // Duplicating requires a loaded audit and item, create rights for both the user and the
        // audit, and an audit that is not complete. A missing user leaves the user check at true.
        boolean visible = mAudit != null
                && mAuditItem != null
                && canCreate
                && mAudit.getAuth().canCreate()
                && !COMPLET_TEXT.equals(mAudit.getState());
        // When the menu holds action_duplicate2, that entry carries the visibility and
        // action_duplicate is hidden.
        if (menu.findItem(R.id.action_duplicate2) != null) {
            menu.findItem(R.id.action_duplicate).setVisible(false);
            menu.findItem(R.id.action_duplicate2).setVisible(visible);
        } else {
            menu.findItem(R.id.action_duplicate).setVisible(visible);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Must pair with the registration in onResume. A pending delayed save runs now, so edits made
     * within the last two seconds are not lost when the screen leaves.
     */
    @Override
    public void onPause() {
        super.onPause();
        final Activity activity = getActivity();
        activity.unregisterReceiver(mInviteUserResultListener);

        if (mUpdatePending) {
            mUpdateAuditItemRunnable.run();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.belmenix.audit.services.INVITE_USER_RESULT");
        // the flags overload of registerReceiver needs API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(mInviteUserResultListener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mInviteUserResultListener, filter);
        }
    }

    /**
     * Registers for events, which onEvent receives; onStop unregisters so no events arrive while
     * the fragment is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keyed by the item id and scoped to the activity, so each item's fragment in the same
        // activity gets its own model instance, which survives view recreation.
        mModel = new ViewModelProvider(requireActivity()).get(Long.toString(mAuditItemId), AuditItemViewModel.class);
        mModel.setAuditItemId(mAuditItemId);

        // Held in a local and passed to bindAuditItem, so the very same observer instance can be
        // added or removed as the jump state changes.
        final Observer<List<RemoteAuditItem>> mListAuditItemSameGroupObserver = sameGroupItems -> this.mListRemoteAuditItemSameGroup = sameGroupItems;
        // Called before any data arrives, so both checks see null and the buttons start hidden and
        // the text fields disabled.
        updateButtonVisibility();

        updateEditState();

        mModel.getAudit().observe(getViewLifecycleOwner(), this::setAudit);
        mModel.getAuditItem().observe(getViewLifecycleOwner(), auditItemRemote -> bindAuditItem(mListAuditItemSameGroupObserver, auditItemRemote));
        mModel.getMedia().observe(getViewLifecycleOwner(), media -> {
            mMedia.clear();
            mMedia.addAll(media);
            mMediaAdapter.notifyDataSetChanged();

            if (mMedia.size() > 0) {
                mMediaRv.setVisibility(View.VISIBLE);
            } else {
                mMediaRv.setVisibility(View.GONE);
            }
        });

        // All three observers call refreshCorrectiveActions, which waits until the audit, item,
        // actions, their media and groups are all present.
        mModel.getCorrectiveActions().observe(getViewLifecycleOwner(), correctiveActions -> {
            mCorrectiveActionList = correctiveActions;
            refreshCorrectiveActions();
        });
        mModel.getCorrectiveActionMedia().observe(getViewLifecycleOwner(), CAmPicListOfItem -> {
            mCorrectiveActionMedia = CAmPicListOfItem;
            refreshCorrectiveActions();
        });
        mModel.getGroups().observe(getViewLifecycleOwner(), mListOfGroup -> {
            mGroups = mListOfGroup;
            refreshCorrectiveActions();
        });

        // Starts loading; the observers above receive the results.
        mModel.observeAuditItem(requireActivity());
    }

    /**
     * show correctiveaction dailog
     */
    public static void showCorrectiveActionDialog(AuditItemFragment fragment) {
        // Uses the audit's custom corrective-action label only when the English-version resource
        // flag is true; otherwise the label is empty. The dialog replies with request code 16.
        if (fragment.getActivity() != null) {
            FragmentManager fragmentManager;

            if (fragment.getParentFragment() != null) {
                fragmentManager = fragment.getParentFragment().getChildFragmentManager();
            } else {
                fragmentManager = fragment.getActivity().getSupportFragmentManager();
            }

            CompleteCorrectiveActionDialog dialog;

            RemoteAudit mAudit = fragment.mAudit;
            if (mAudit != null && mAudit.getmRemoteCustomLabel() != null && mAudit.getmRemoteCustomLabel().getCorrectiveAction() != null && !mAudit.getmRemoteCustomLabel().getCorrectiveAction().equals("") && fragment.getActivity().getResources().getBoolean(R.bool.isEnglishVersion)) {
                dialog = CompleteCorrectiveActionDialog.newInstance(mAudit.getmRemoteCustomLabel().getCorrectiveAction(), fragment.mCorrectiveActionControled);
            } else {
                dialog = CompleteCorrectiveActionDialog.newInstance("", fragment.mCorrectiveActionControled);
            }
            dialog.setTargetFragment(fragment, 16);
            dialog.show(fragmentManager, CompleteCorrectiveActionDialog.class.getSimpleName());

        }
    }

    /**
     * The media is handed to the viewer through a static field, not through the intent. The
     * new-task flag is needed because the intent is built from the application context.
     */
    public final void openPhotoViewer(RemoteMedia media, int type) {
        Intent intent = new Intent(NMKApplication.getAppContext(), PhotoActivity.class);
        intent.putExtra("com.belmenix.audit.activities.PhotoActivity.type", type);
        intent.putExtra("isAuditItem", true);
        media.setAuditItem(mAuditItem);
        PhotoActivity.mMedia = media;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    /**
     * Photos go to the in-app viewer. Other files open externally by MIME type, and only when they
     * have a local path.
     */
    public static void openMedia(AuditItemFragment fragment, RemoteMedia media, int type) {
        if (media.getFileType().equals("photo")) {
            fragment.openPhotoViewer(media, type);
        } else {
            String path = media.getMediaContent() != null
                    ? media.getMediaContent().getPath() : null;
            if (path != null) {
                String contentType = AppUtils.getMimeType(media);
                AppUtils.openFile(fragment.requireActivity(), path, media.getName(), contentType);
            }
        }
    }

    /**
     * Delays saving by two seconds after the last call. Each call cancels the queued run and posts
     * a new one, so edits at 0, 1.5 and 3 seconds give one save at 5 seconds. onPause and
     * saveAuditItem end the wait early.
     */
    public static void scheduleItemUpdate(AuditItemFragment fragment) {

        if (fragment.mHandler == null) {
            fragment.mHandler = new Handler(Looper.getMainLooper());
        }

        if (fragment.mUpdateAuditItemRunnable == null) {
            fragment.mUpdateAuditItemRunnable = () -> {
                if (fragment.mUpdatePending) {
                    fragment.saveAuditItem(false);
                }
            };
        }

        fragment.mHandler.removeCallbacks(fragment.mUpdateAuditItemRunnable);
        fragment.mUpdatePending = true;
        fragment.mHandler.postDelayed(fragment.mUpdateAuditItemRunnable, 2000);
    }

    /**
     * Static accessors expose private fields to code outside this class that holds a fragment
     * reference.
     */
    public static EditText getAdditionalInfoEt(AuditItemFragment fragment) {
        return fragment.mAdditionalInfoEt;
    }

    public static EditText getNotesEt(AuditItemFragment fragment) {
        return fragment.mNotesEt;
    }

    public static EditText getDetailsEt(AuditItemFragment fragment) {
        return fragment.mDetailsEt;
    }

    public static RemoteAuditItem getAuditItem(AuditItemFragment fragment) {
        return fragment.mAuditItem;
    }

    public static RemoteAudit getAudit2(AuditItemFragment fragment) {
        return fragment.mAudit;
    }

    public static CorrectiveActionAdapter getCorrectiveActionAdapter(AuditItemFragment fragment) {
        return fragment.mCorrectiveActionAdapter;
    }

    public static void setRemoteCorrectiveAction(AuditItemFragment fragment, RemoteCorrectiveAction correctiveAction) {
        fragment.mRemoteCorretiveAction = correctiveAction;
    }

    /**
     * Shows the outcome of an invitation as a toast: "sent" when a user came back, otherwise the
     * returned error or a generic message.
     */
    public BroadcastReceiver mInviteUserResultListener = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            hideProgress();
            if (intent.getAction().equals("com.belmenix.audit.services.INVITE_USER_RESULT")) {
                final Activity activity = getActivity();
                activity.setProgressBarIndeterminateVisibility(false);
                final RemoteUser user = intent.getExtras().getParcelable(
                        "user");
                String error = intent.getExtras().getString("out_error");
                final String toastText;
                if (user != null) {
                    toastText = getString(R.string.invite_sent);
                } else {
                    toastText = (error != null) ? error : getString(R.string.error_processing_request);
                }
                Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Copies every working field into the item, marks it queued to sync and saves it offline. With
     * isFromAdapterChange, the linked assets and their id list are rebuilt too, each entry
     * preferring mAssetsId over the local id.
     */
    public final void saveAuditItem(boolean isFromAdapterChange) {

        mAuditItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
        mAuditItem.setName(name);
        mAuditItem.setGrouping(group);
        mAuditItem.setWeight(weight);
        mAuditItem.setStatus(mStatus);
        mAuditItem.setmStatusColor(mStatusColor);
        mAuditItem.setStatusValue(mStatusValue);
        mAuditItem.setRequirement(requirement);
        mAuditItem.setAdditionalInfo(additionalInfo);
        mAuditItem.setNotes(notes);
        mAuditItem.setDetails(details);

        if (isFromAdapterChange) {
            mAuditItem.setmListOfAssetsIds(mListOfAssets);
            List<Integer> listOfAssetitems = new ArrayList<>();
            for (RemoteAsset auditlistItem : mListOfAssets) {
                Integer id = null;
                if (auditlistItem.getmAssetsId() != null) {
                    id = auditlistItem.getmAssetsId().intValue();
                } else {
                    id = auditlistItem.getId().intValue();
                }
                listOfAssetitems.add(id);
            }
            mAuditItem.setmListOfCheckRemietAsset(listOfAssetitems);
        }
        // Clearing the flags lets the next bindAuditItem take the saved text from the model.
        this.mAdditionalInfoEdited = false;
        this.mNotesEdited = false;
        this.mDetailsEdited = false;


        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
        // will get the last update from the callback
        OfflineSyncKt.updateAuditItemOffline(activity, mAuditItem, this);
        // Saving now settles any delayed save, so the flag is cleared and the queued run removed
        // to avoid a second save.
        mUpdatePending = false;

        if (mHandler != null && mUpdateAuditItemRunnable != null) {
            mHandler.removeCallbacks(mUpdateAuditItemRunnable);
        }

    }

    /**
     * Same back behaviour as the home button: pop the rich editor if it is showing, otherwise
     * close the activity. Does nothing once detached.
     */
    @Override
    public void onComplete() {
        if (getActivity() != null) {
            FragmentManager s = getActivity().getSupportFragmentManager();
            RichEditorFragment fragment = (RichEditorFragment) s.findFragmentByTag(RichEditorFragment.class.getCanonicalName());
            if (fragment != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }

        }

    }

    /**
     * Editing is enabled only when both the audit and the item have loaded and the audit is not
     * complete. Focus on the additional-info field is cleared after one second.
     */
    public final void updateEditState() {
        boolean editEnabled = mAuditItem != null && mAudit != null &&
                (mAudit.getState() == null || !mAudit.getState().equals(COMPLET_TEXT));

        mNotesEt.setEnabled(editEnabled);
        mDetailsEt.setEnabled(editEnabled);
        mAdditionalInfoEt.setEnabled(editEnabled);

        // removing focus after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdditionalInfoEt.clearFocus();
            }
        }, 1000);
    }

    /**
     * Stores the audit and refreshes everything that depends on it: buttons, status lists, edit
     * state, menu and corrective actions. Non-empty custom labels then replace the default texts
     * and hints.
     */
    public void setAudit(RemoteAudit auditRemote) {

        mAudit = auditRemote;

        updateButtonVisibility();
        updateStatusLists();

        updateEditState();

        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        refreshCorrectiveActions();

        if (mAudit != null && mAudit.getmRemoteCustomLabel() != null) {
            if (mAudit.getmRemoteCustomLabel().getCorrectiveAction() != null && !mAudit.getmRemoteCustomLabel().getCorrectiveAction().equals("")) {
                text_create_corrective_action.setText(mAudit.getmRemoteCustomLabel().getCorrectiveAction());
            }
            if (mAudit.getmRemoteCustomLabel().getAdditionalInformation() != null && !mAudit.getmRemoteCustomLabel().getAdditionalInformation().equals("")) {
                mAdditionalInfoEt.setHint(mAudit.getmRemoteCustomLabel().getAdditionalInformation());
            }
            if (mAudit.getmRemoteCustomLabel().getFindings() != null && !mAudit.getmRemoteCustomLabel().getFindings().equals("")) {
                mNotesEt.setHint(mAudit.getmRemoteCustomLabel().getFindings());
            }
            if (mAudit.getmRemoteCustomLabel().getDetails() != null && !mAudit.getmRemoteCustomLabel().getDetails().equals("")) {
                mDetailsEt.setHint(mAudit.getmRemoteCustomLabel().getDetails());
            }
        }

    }

    /**
     * Copies the loaded item into the working fields and views. Empty names, groups or texts leave
     * the views as they were, and an empty requirement hides its view. Status lists, edit state,
     * menu and corrective actions are then refreshed.
     */
    public void bindAuditItem(Observer<List<RemoteAuditItem>> sameGroupObserver, RemoteAuditItem auditItemRemote) {

        mAuditItem = auditItemRemote;

        updateButtonVisibility();

        if (mAuditItem != null) {
            name = mAuditItem.getName();
            group = mAuditItem.getGrouping();
            weight = mAuditItem.getWeight();
            mStatus = mAuditItem.getStatus();
            mStatusColor = mAuditItem.getmStatusColor();
            mStatusValue = mAuditItem.getStatusValue();
            requirement = mAuditItem.getRequirement();
            // keep text the user is still editing
            if (!mAdditionalInfoEdited) {
                additionalInfo = mAuditItem.getAdditionalInfo();
            }
            if (!mNotesEdited) {
                notes = mAuditItem.getNotes();
            }
            if (!mDetailsEdited) {
                details = mAuditItem.getDetails();
            }

            if (name != null && !name.isEmpty()) {
                mNameEt.setText(name);
            }
            if (group != null && !group.isEmpty()) {
                mGroupEt.setText(group);
            }
            // A missing weight is shown as 100.
            mWeightTv.setText(getString(R.string.risk_value, weight != null ? weight : 100));
            if (requirement != null && !requirement.isEmpty()) {
                mRequirementEt.setText(requirement);
            } else {
                mRequirementEt.setVisibility(View.GONE);
            }
            if (additionalInfo != null && !additionalInfo.isEmpty()) {
                ViewUtils.setText(mAdditionalInfoEt, additionalInfo);
            }
            if (notes != null && !notes.isEmpty()) {
                ViewUtils.setText(mNotesEt, notes);
            }
            if (details != null && !details.isEmpty()) {
                ViewUtils.setText(mDetailsEt, details);
            }

            if (mAuditItem.getmListOfAssetsIds() != null) {
                mListOfAssets.clear();
                mListOfAssets.addAll(mAuditItem.getmListOfAssetsIds());
                mLAssetAdpter.notifyDataSetChanged();
            }

            // The jump state is updated only when the item has an indicator; a null indicator
            // leaves the previous state in place.
            if (mAuditItem.getmJumpIndicator() != null) {
                mJumpIndicator = mAuditItem.getmJumpIndicator();
                activeJumpIndicatoreProcess = mJumpIndicator != null && !mJumpIndicator.equals("");
                mJumpCode = mAuditItem.getmJumpCode();
                mQuestionCode = mAuditItem.getmQuestionCode();
            }
        }

        updateStatusLists();

        updateEditState();

        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        refreshCorrectiveActions();

        // the items of the same group are only needed while a jump is active
        if (activeJumpIndicatoreProcess) {
            // Re-observing with the same observer and owner is allowed, so repeated binds do not
            // add duplicate observers.
            mModel.getAuditItemsInSameGroup().observe(getViewLifecycleOwner(), sameGroupObserver);
        } else {
            mModel.getAuditItemsInSameGroup().removeObserver(sameGroupObserver);
        }
    }

    /**
     * Chooses between the item's custom lists and the audit's statuses with the default colours,
     * then fills in a missing label or colour from the other. With neither set, the first entry is
     * used. Ends with a redraw that does not save.
     */
    public final void updateStatusLists() {

        if (mAuditItem == null
                || mAuditItem.getTextListColor() == null
                || mAuditItem.getTextListStatus() == null
                || mAuditItem.getTextListColor().equals("")
                || mAuditItem.getTextListStatus().equals("")) {

            mCustomStatus = false;
            // Without the audit there is no status list to build, so nothing is drawn yet.
            if (mAudit == null) {
                return;
            }
            statusList = new ArrayList<>();
            populateColorStatuses();
            statusList.addAll(AuditUtilsKt.splitCommaList(mAudit.getStatuses()));
            if (mStatusColor == null && mStatus == null) {
                mStatusColor = colorStatusList.get(0);
                mStatus = statusList.get(0);
            }

            // The missing half is mapped by matching index. For example, colour "red" with default
            // colours maps to the audit's third status, and status "Fair" at index 1 maps to
            // "green".
            if (mStatusColor != null && mStatus == null) {
                mStatus = AuditUtilsKt.mapValueWithContext(getActivity(), mStatusColor, colorStatusList, statusList);
            } else if (mStatus != null && mStatusColor == null) {
                mStatusColor = AuditUtilsKt.mapValueByIndex(mStatus, statusList, colorStatusList);
            }
        } else {
            statusList = new ArrayList<>();
            colorStatusList = new ArrayList<>();
            mCustomStatus = true;
            statusList.addAll(AuditUtilsKt.splitCommaList(mAuditItem.getTextListStatus()));
            colorStatusList.addAll(AuditUtilsKt.splitCommaList(mAuditItem.getTextListColor()));
            if (mStatusColor == null && mStatus == null) {
                mStatusColor = colorStatusList.get(0);
                mStatus = statusList.get(0);
            } else if (mStatusColor == null) {
                if (mStatus != null && mStatusColor == null) {
                    // If the status is not in the custom list, the colour is derived from its
                    // index in the audit's statuses, and the label is then remapped into the
                    // custom list.
                    try {
                        mStatusColor = AuditUtilsKt.mapValueByIndex(mStatus, statusList, colorStatusList);
                    }catch (Exception e){
                        mStatusColor = AuditUtilsKt.colorNameForIndex(getActivity(), mStatus, AuditUtilsKt.splitCommaList(mAudit.getStatuses()));
                        mStatus = AuditUtilsKt.mapValueWithContext(getActivity(), mStatusColor, colorStatusList, statusList);
                    }
                }
            } else {
                mStatus = AuditUtilsKt.mapValueWithContext(getActivity(), mStatusColor, colorStatusList, statusList);
            }
        }

        // Redraws without saving, so loading never writes the item back and never triggers the
        // jump rules.
        refreshStatus(false);

    }

    /**
     * Every add button is hidden until both the audit and the item have loaded, and also while the
     * audit is terminated.
     */
    public final void updateButtonVisibility() {
        final boolean terminate = mAuditItem == null || mAudit == null || mAudit.isTerminate();
        layoutAddAssets.setVisibility(!terminate ? View.VISIBLE : View.GONE);
        mAddAssetsFromBarcodeScannerButton.setVisibility(!terminate ? View.VISIBLE : View.GONE);
        mAddAssetButton.setVisibility(!terminate ? View.VISIBLE : View.GONE);
        mAddPictureButton.setVisibility(!terminate ? View.VISIBLE : View.GONE);
        mAddAudioButton.setVisibility(!terminate ? View.VISIBLE : View.GONE);
        mAddDrawingButton.setVisibility(!terminate ? View.VISIBLE : View.GONE);
    }

    /**
     * Groups corrective-action media by their local action id and attaches each group to its
     * action, links each file back to its action, sets the add row's visibility, and pushes
     * groups, actions and the label to the adapter.
     */
    public final void refreshCorrectiveActions() {
        if (mAudit == null || mAuditItem == null || mCorrectiveActionList == null || mCorrectiveActionMedia == null || mGroups == null) {
            return;
        }

        // For example, media with local action ids 5, 5 and 7 give two lists; action 5 gets two
        // files, action 7 one, and any other action gets null.
        Map<Long, List<RemoteMedia>> mediaMap = new HashMap<Long, List<RemoteMedia>>();

        for (RemoteMedia remoteMedia : mCorrectiveActionMedia) {
            List<RemoteMedia> media = mediaMap.get(remoteMedia.getmLocalCAFKId());
            if (media == null) {
                media = new ArrayList<>();
                mediaMap.put(remoteMedia.getmLocalCAFKId(), media);
            }
            media.add(remoteMedia);
        }

        for (RemoteCorrectiveAction ca : mCorrectiveActionList) {
            ca.setFiles(mediaMap.get(ca.getId()));
            if (ca.getFiles() != null) {
                for (RemoteMedia media : ca.getFiles()) {
                    media.setmCorrectiveAction(ca);
                }
            }
        }

        if (mCorrectiveActionList.size() < 4) {
            mRelativeAdCorrectiveAction.setVisibility(View.VISIBLE);
        } else {
            mRelativeAdCorrectiveAction.setVisibility(View.GONE);
        }

        boolean hasSameItems = false;
        // check if the same corrective action
        if (mCorrectiveActionList.size() == mCorrectiveActionAdapter.getItemCount()) {
            hasSameItems = true;
            for (int i = 0; i < mCorrectiveActionList.size(); i++) {
                long caId = mCorrectiveActionList.get(i).getId().longValue();
                if (caId != mCorrectiveActionAdapter.getItemId(i)) {
                    hasSameItems = false;
                    break;
                }
            }
        }
        mCorrectiveActionAdapter.setGroups(mGroups);
        mCorrectiveActionAdapter.setCorrectiveActions(mCorrectiveActionList);

        String correctiveAction = "";
        // The custom label is used only with the English-version resource flag; otherwise the
        // adapter receives an empty label.
        if (mAudit != null && mAudit.getmRemoteCustomLabel() != null && mAudit.getmRemoteCustomLabel().getCorrectiveAction() != null && !mAudit.getmRemoteCustomLabel().getCorrectiveAction().equals("") && getResources().getBoolean(R.bool.isEnglishVersion)) {
            correctiveAction = mAudit.getmRemoteCustomLabel().getCorrectiveAction();
            mCorrectiveActionAdapter.setCorrectiveActionLabel(correctiveAction);
        } else {
            mCorrectiveActionAdapter.setCorrectiveActionLabel(correctiveAction);
        }

        if (hasSameItems) {

            mCorrectiveActionAdapter.notifyItemRangeChanged(0, mCorrectiveActionAdapter.getItemCount());
        } else {
            mCorrectiveActionAdapter.notifyDataSetChanged();
        }
    }
}
