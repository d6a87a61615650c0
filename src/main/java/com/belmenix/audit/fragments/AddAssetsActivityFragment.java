/*
 * Lets a user create or edit an asset with its title, equipment code, description and facility,
 * and attach photos and audio recordings to it. onCreateView wires the form and fills the media
 * list with two placeholder entries. loadAssetForEdit and setFacilityInAction start cursor
 * loaders, and onLoadFinished turns their results into the facility list, the chosen facility and
 * the asset's media. Tapping a placeholder either asks the user to save the asset first (request
 * codes 19 and 20) or goes straight to the photo chooser or the microphone permission request.
 * Those flows come back through onActivityResult and onRequestPermissionsResult, which store new
 * media offline. All of these steps share mAssetsInAction, mFacilityInAction, the mode flags,
 * mMedia and the recorder.
 */
package com.belmenix.audit.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.AddAssetsActivity;
import com.belmenix.audit.activities.BarCodeScannerActivity;
import com.belmenix.audit.activities.FacilityActivity;
import com.belmenix.audit.activities.ListFacilityActivity;
import com.belmenix.audit.activities.PhotoActivity;
import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.Auth;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.utils.AudioRecorder;
import com.belmenix.audit.utils.CustomLinearLayoutManager;
import com.belmenix.audit.utils.PictureUtil;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.loader.app.LoaderManager;

import app.core.listeners.BaseToolbarActivity;
import app.audit.ui.FacilityClickListener;
import app.audit.ui.BaseFragment;
import app.session.UserSession;
import app.util.AppUtils;
import app.audit.tasks.CheckResultTask;
import app.audit.tasks.MediaSaver;
import app.audit.tasks.OfflineSyncKt;
import app.audit.tasks.OfflineMediaKt;
import app.audit.tasks.AssetCallbackTask;
import app.util.ArrayUtils;
import app.audit.adapter.MediaAdapter;
import app.audit.ui.holder.listeners.MediaViewHolderListener;
import app.listeners.AssetListener;
import app.listeners.MediaSaveListener;
import app.audit.ui.TargetResultClickListener;
import app.audit.dialogs.AddPhotoDialog;
import app.events.AssetClickEvent;
import app.logging.LogManager;
import app.database.tables.AssetsTable;
import app.database.tables.AssetMediaTable;
import app.database.tables.FacilityTable;
import app.database.tables.MediaContentTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AddAssetsActivityFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * File-type markers for the audio placeholder. The placeholder is switched to the register
     * value while recording and back to this value by saveRecordedAudio, and notifyDataSetChanged
     * follows each switch so the list redraws it.
     */
    public static final String AUDIO_TYPE_NEW = "new_audio";
    public static final String AUDIO_TYPE_NEW_REGISTER = "new_audio_register";
    /**
     * Request code for the FacilityActivity result. The ListFacilityActivity launch uses the
     * literal 2222, which is the same value, so both results land in the first branch of
     * onActivityResult.
     */
    public static final int REQIUEST_FACILITY = 2222;
    /**
     * Request code for BarCodeScannerActivity. Its RAW_RESULT string replaces the equipment code
     * field.
     */
    public static int REQUEST_BARCODE_SCANNER = 55;
    public EditText mFragmentAddAssetsTitleEt;
    public EditText mFragmentAddAssetsCode;
    public ImageView mImgAdd;
    public EditText mFragmentAuditDescription;
    public RecyclerView mFragmentAuditItemMediaRv;
    /**
     * Facility the asset belongs to. It is set by setFacilityInAction, by the first row of loader
     * 4, by the matching row of the asset's facility loader, or by the FacilityActivity result.
     * saveAsset refuses to run while it is null.
     */
    public RemoteFacility mFacilityInAction;
    public TextView mTitleOfFacilityFragmentAddAssets;
    /**
     * Created in onCreate and rebuilt from scratch each time loader 4 delivers.
     */
    public ArrayList<RemoteFacility> mListOfFacility;
    public MediaAdapter mMediaAdapter;
    /**
     * Asset being edited, null until loadAssetForEdit sets it. Whether it is set decides if a
     * placeholder tap acts at once or first asks to save.
     */
    public RemoteAsset mAssetsInAction;
    /**
     * One recorder per fragment. It starts after the audio permission is granted, is stopped and
     * saved on the next tap of the recording placeholder, and is stopped with its temp file
     * deleted in onDestroy.
     */
    private final AudioRecorder recorder = new AudioRecorder();
    private final static int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 2;
    /**
     * List handed to MediaAdapter in onCreateView. This code changes it in place and then calls
     * notifyDataSetChanged. Real media come first and the photo and audio placeholders always
     * follow them.
     */
    private List<RemoteMedia> mMedia;
    /**
     * Set when the camera or gallery is launched. Results for codes 11 and 12 import pictures only
     * while it is set, and it is cleared after either result, whatever the result code.
     */
    private boolean mPictureRequested = false;
    private final MediaViewHolderListener mMediaViewHolderListener = new MediaViewHolderListener() {
        @Override
        public void onDeleteClick(int position) {
            // The adapter position indexes mMedia directly, because that list backs the adapter.
            final RemoteMedia media = mMedia.get(position);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(getActivity().getString(R.string.delete_media_question));
            dialogBuilder.setMessage(R.string.delete_media_question_description);
            dialogBuilder.setPositiveButton(R.string.delete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
                            RemoteMedia mediaToDelete = media;
                            RemoteFacility mFacilityInAction = AddAssetsActivityFragment.this.mFacilityInAction;
                            // When Auth does not allow deletion, nothing changes and the dialog
                            // just closes.
                            if (mediaToDelete.getAuth().canDelete()) {
                                mediaToDelete.setmIsOnluNameUpdate(false);
                                mediaToDelete.setIsDeleted(true);
                                // Media with a media id is marked deleted and queued for sync
                                // through MediaSaver. Media without one is handed by its local id
                                // to CheckResultTask.
                                if (mediaToDelete.getMediaId() != null) {
                                    mediaToDelete.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                    MediaSaver.saveAssetMedia(mediaToDelete, null);
                                } else {
                                    LogManager.logAction("Delete  Media File in offline mode", "Delete", OfflineSyncKt.class.getCanonicalName());
                                    Long mediaId = mediaToDelete.getId();
                                    CheckResultTask task = new CheckResultTask(null);
                                    task.execute(new Long[]{mediaId});
                                }
                            }
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Kept in mAlertDialog, the same field that holds the no-facility dialog, so only the
            // last dialog shown is referenced.
            mAlertDialog = dialogBuilder.show();
        }

        @Override
        public void onClick(int position) {
            final RemoteMedia media = mMedia.get(position);
            // Placeholders are told apart by file type: "new_photo" is matched exactly and the
            // audio types ignore case. With no asset loaded, SaveAssetDialog is shown with request
            // code 19 for photos or 20 for audio, and onActivityResult saves the asset before
            // continuing to the chooser or the permission request.
            if (media.getFileType().equals("new_photo")) {
                if (mAssetsInAction != null) {
                    showActionChooserDialog();
                } else {
                    SaveAssetDialog dialog = new SaveAssetDialog();
                    dialog.setTargetFragment(AddAssetsActivityFragment.this, 19);
                    dialog.show(requireFragmentManager(), "confirm_save_dialog");
                }
            } else if (media.getFileType().equalsIgnoreCase(AUDIO_TYPE_NEW)) {
                if (mAssetsInAction != null) {
                    requestAudioPermission();
                } else {
                    SaveAssetDialog dialog = new SaveAssetDialog();
                    dialog.setTargetFragment(AddAssetsActivityFragment.this, 20);
                    dialog.show(requireFragmentManager(), "confirm_save_dialog");
                }
            } else if (media.getFileType().equalsIgnoreCase(AUDIO_TYPE_NEW_REGISTER)) {
                // A second tap on the recording placeholder stops the recording and stores it.
                saveRecordedAudio();
            } else {
                // Any other file type is stored media and is opened by onItemClicked.
                AddAssetsActivityFragment.this.onItemClicked(media);
            }
        }
    };
    /**
     * Holds the asset built by the latest create path of saveAsset.
     */
    private RemoteAsset mRemoteAsset = null;
    /**
     * Controls whether an empty facility list shows the create-facility dialog. It is cleared once
     * FacilityActivity returns a facility.
     */
    private boolean showDialog = true;
    /**
     * True after setFacilityInAction(null). Together with mInupdate being false, it enables both
     * facility pickers.
     */
    private boolean mAddActivationAsets = false;
    /**
     * Set once an asset or a facility is given. It makes saveAsset update instead of create, and
     * stops loader 4 from picking the first facility.
     */
    private boolean mInupdate = false;

    private void showActionChooserDialog() {
        // The chosen action comes back as request code 10, carrying an "outAction" index.
        AddPhotoDialog dialog = AddPhotoDialog.newInstance();
        dialog.setTargetFragment(AddAssetsActivityFragment.this, 10);
        dialog.show(getFragmentManager(), AddPhotoDialog.class.getCanonicalName());
    }

    private void requestAudioPermission() {
        // The answer arrives in onRequestPermissionsResult under code 2, which starts the
        // recorder.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                REQUEST_RECORD_AUDIO_PERMISSION);
    }

    /**
     * Dereferences mAssetsInAction, so an asset must already be loaded. The file is named from the
     * asset title and the current date. For a title "Pump" the name is "Pump-" followed by year,
     * month and day and ".wav", where the month comes from Calendar.MONTH and so counts from 0.
     */
    private void saveRecordedAudio() {
        for (RemoteMedia media : mMedia) {
            if (AUDIO_TYPE_NEW_REGISTER.equals(media.getFileType())) {
                media.setFileType(AUDIO_TYPE_NEW);
            }
        }
        mMediaAdapter.notifyDataSetChanged();
        String path = recorder.stopAndSave();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        RemoteMedia media = new RemoteMedia("audio");
        media.setmAssets(mAssetsInAction);
        media.setmAssetFKId(mAssetsInAction.getId());
        media.setName(mAssetsInAction.getmTilte() + "-" + year + "-" + month + "-" + day + ".wav");
        media.setContentType("audio/wav");
        media.setMediaContent(new MediaContent(path));
        // No listener is passed, so nothing here reacts once the file has been stored.
        OfflineMediaKt.createMediaAssetFileOffline((BaseToolbarActivity) getActivity(), media, null);
    }

    public boolean isInUpdate() {
        return mInupdate;
    }

    public boolean isAddingActivation() {
        return mAddActivationAsets;
    }

    /**
     * Photos open in PhotoActivity, which receives the media through the static
     * PhotoActivity.mMedia field rather than through the intent. Other media open only when they
     * have a content path, using AppUtils.openFile with the MIME type taken from the media.
     */
    void onItemClicked(final RemoteMedia media) {
        if (media.getFileType().equals("photo")) {
            Intent intent = new Intent(getActivity(), PhotoActivity.class);
            intent.putExtra("com.belmenix.audit.activities.PhotoActivity.type", 1);
            intent.putExtra("isAuditItem", false);
            // Assigned before startActivity so the field is already set when the activity is
            // launched.
            PhotoActivity.mMedia = media;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        if (media.getMediaContent() != null)
        {
            if((media.getMediaContent() != null ? media.getMediaContent().getPath() : null) != null)
            {
                String mimeType = AppUtils.getMimeType(media);
                AppUtils.openFile(requireActivity(), media.getMediaContent().getPath(), media.getName(), mimeType);
            }
        }
    }

    private AlertDialog mAlertDialog;

    public AddAssetsActivityFragment() {
    }

    /**
     * Checks facility, title and code in that order. On the first failure it shows a toast and
     * returns without calling assetListener. Title and code only count as empty after trimming,
     * yet the untrimmed text is what gets saved.
     */
    private void saveAsset(AssetListener assetListener) {

        if (mFacilityInAction == null) {
            Toast.makeText(requireActivity(), getString(R.string.error_no_facility), Toast.LENGTH_LONG).show();
            return;
        }

        if (mFragmentAddAssetsTitleEt.getText().toString().trim().isEmpty()) {
            Toast.makeText(requireActivity(), getString(R.string.error_no_title), Toast.LENGTH_LONG).show();
            return;
        }

        if (mFragmentAddAssetsCode.getText().toString().trim().isEmpty()) {
            Toast.makeText(requireActivity(), getString(R.string.error_no_equipment_code), Toast.LENGTH_LONG).show();
            return;
        }
        // The update path needs both mInupdate and a loaded asset. When mInupdate is true but no
        // asset is loaded, as after setFacilityInAction with a facility, it falls through and
        // creates a new asset.
        if (mInupdate) {
            if (mAssetsInAction != null) {
                mAssetsInAction.setmTilte(mFragmentAddAssetsTitleEt.getText().toString());
                mAssetsInAction.setmCode(mFragmentAddAssetsCode.getText().toString());
                mAssetsInAction.setmDescription(mFragmentAuditDescription.getText().toString());
                mAssetsInAction.setmFacility(mFacilityInAction);
                AddAssetsActivity activity = (AddAssetsActivity) getActivity();

                RemoteAsset asset = mAssetsInAction;
                // The asset is queued for sync before AssetCallbackTask receives it together with
                // the caller's listener.
                asset.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                LogManager.logAction("Update Assets  in offline mode", "Update", OfflineSyncKt.class.getCanonicalName());
                AssetCallbackTask assetCallbackTask = new AssetCallbackTask(assetListener, activity);
                assetCallbackTask.execute(new RemoteAsset[]{asset});
                return;
            }
        }

        mRemoteAsset = new RemoteAsset();
        mRemoteAsset.setmTilte(mFragmentAddAssetsTitleEt.getText().toString());
        mRemoteAsset.setmCode(mFragmentAddAssetsCode.getText().toString());
        mRemoteAsset.setmDescription(mFragmentAuditDescription.getText().toString());
        UserSession session = UserSession.INSTANCE;
        // The creator id is set only when the session has a user with a user id. That id is
        // narrowed with intValue.
        if (session.getUser() != null) {
            if (session.getUser().getUserId() != null) {
                mRemoteAsset.setmCreatedByID(session.getUser().getUserId().intValue());
            }
        }
        mRemoteAsset.setmFacility(mFacilityInAction);
        mRemoteAsset.setmLocalFaclityID(mFacilityInAction.getFacilityId());
        // Loaded and flag callbacks are passed through unchanged. On onAssetDeleted the wrapper
        // first calls loadAssetForEdit with the returned asset, which puts the fragment into edit
        // mode, and only then forwards the call.
        OfflineSyncKt.createAssetOffline((AddAssetsActivity) getActivity(), mRemoteAsset, mFacilityInAction, new AssetListener() {
            @Override
            public void onAssetLoaded(@Nullable RemoteAsset asset) {
                assetListener.onAssetLoaded(asset);
            }

            @Override
            public void onAssetFlagChanged(@Nullable Boolean flagHasBeenChanged) {
                assetListener.onAssetFlagChanged(flagHasBeenChanged);
            }

            @Override
            public void onAssetDeleted(@Nullable RemoteAsset asset) {
                loadAssetForEdit(asset, mFacilityInAction);
                assetListener.onAssetDeleted(asset);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the recorder and deletes its temp file even when nothing was ever recorded.
        recorder.stop();
        recorder.tempFile().delete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // The grant array must equal exactly one PERMISSION_GRANTED. An empty array, which is
            // what a cancelled request returns, starts nothing.
            if (Arrays.equals(grantResults, new int[]{PackageManager.PERMISSION_GRANTED})) {
                // The camera result comes back as request code 11. Setting the flag lets that
                // result be imported.
                PictureUtil.takePicture(AddAssetsActivityFragment.this, 11);
                mPictureRequested = true;
            }
        } else if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            if (Arrays.equals(grantResults, new int[]{PackageManager.PERMISSION_GRANTED})) {
                // The placeholder is marked as recording before the recorder starts, so the next
                // tap goes to saveRecordedAudio.
                for (RemoteMedia media : mMedia) {
                    if (AUDIO_TYPE_NEW.equals(media.getFileType())) {
                        media.setFileType(AUDIO_TYPE_NEW_REGISTER);
                    }
                }
                mMediaAdapter.notifyDataSetChanged();
                recorder.start();
            }
        }
    }

    public void setAddActivationAsets(boolean add) {
        mAddActivationAsets = add;
    }

    /**
     * Fills the title and code fields but not the description, hides the add button, and starts
     * two loaders. The asset's facility loader uses the local facility id plus 4, so facility 7
     * gets loader id 11. Media are loaded under id 1500000000.
     */
    public void loadAssetForEdit(RemoteAsset newAsset, RemoteFacility remoteFacility) {
        mAssetsInAction = newAsset;
        setFacilityInAction(remoteFacility);
        mInupdate = true;
        mFragmentAddAssetsTitleEt.setText(mAssetsInAction.getmTilte());
        mFragmentAddAssetsCode.setText(mAssetsInAction.getmCode());
        mImgAdd.setVisibility(View.INVISIBLE);

        // mInupdate was set just above, after setFacilityInAction, so this branch always runs.
        if (mInupdate) {
            // Prefers getmLocalFaclityID and falls back to getmLocalFaclity. With neither set,
            // only the media loader starts.
            if (mAssetsInAction.getmLocalFaclityID() != null) {
                getActivity().getSupportLoaderManager().initLoader(mAssetsInAction.getmLocalFaclityID().intValue() + 4, null, this);
            } else {
                if (mAssetsInAction.getmLocalFaclity() != null) {
                    getActivity().getSupportLoaderManager().initLoader(mAssetsInAction.getmLocalFaclity().intValue() + 4, null, this);
                }
            }
            // initLoader reuses a loader that already exists under this id and delivers its last
            // data again instead of creating a new one.
            getActivity().getSupportLoaderManager().initLoader(1500000000, null, this);

        }
    }

    /**
     * A null facility switches to choose-a-facility mode and starts loader 4 to list every
     * facility. A non-null facility fixes it: its name is shown and the add button is hidden.
     */
    public void setFacilityInAction(RemoteFacility facilityInAction) {
        mFacilityInAction = facilityInAction;
        if (mFacilityInAction == null) {
            mAddActivationAsets = true;
            mInupdate = false;

        } else {
            mInupdate = true;
            mAddActivationAsets = false;
            mImgAdd.setVisibility(View.INVISIBLE);

            mTitleOfFacilityFragmentAddAssets.setText(mFacilityInAction.getName());
        }
        // This condition holds exactly when the null branch above ran.
        if (mAddActivationAsets && mFacilityInAction == null) {
            getActivity().getSupportLoaderManager().initLoader(4, null, this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any loader can deliver into it.
        mListOfFacility = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_add_assets, container, false);
        mFragmentAddAssetsTitleEt = (EditText) layout.findViewById(R.id.fragment_add_assets_title_et);
        mFragmentAddAssetsCode = (EditText) layout.findViewById(R.id.fragment_add_assets_code);
        mFragmentAuditDescription = (EditText) layout.findViewById(R.id.fragment_audit_description);
        mTitleOfFacilityFragmentAddAssets = (TextView) layout.findViewById(R.id.title_of_facility_fragment_add_assets);
        mImgAdd = (ImageView) layout.findViewById(R.id.add_asset_button);
        mFragmentAuditItemMediaRv = (RecyclerView) layout.findViewById(R.id.fragment_audit_item_media_rv);
        // Done saves the asset. The activity finishes once the asset is loaded, and a deleted
        // callback posts a CLICK AssetClickEvent on the EventBus.
        layout.findViewById(R.id.action_done_add_actif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsset(new AssetListener() {
                    @Override
                    public void onAssetLoaded(@Nullable RemoteAsset asset) {
                        requireActivity().finish();
                    }

                    @Override
                    public void onAssetFlagChanged(@Nullable Boolean flagHasBeenChanged) {

                    }

                    @Override
                    public void onAssetDeleted(@Nullable RemoteAsset asset) {
                        de.greenrobot.event.EventBus.getDefault().post(new AssetClickEvent(asset, AssetClickEvent.AssetClickType.CLICK));
                    }
                });
            }
        });
        layout.findViewById(R.id.action_cancel_add_actif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        layout.findViewById(R.id.img_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), BarCodeScannerActivity.class), REQUEST_BARCODE_SCANNER);
            }
        });
        layout.findViewById(R.id.layout_Add_installation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers are active only in choose-a-facility mode and only while not
                // updating.
                if (!isInUpdate() && isAddingActivation()) {
                    startActivityForResult(new Intent(getActivity(), ListFacilityActivity.class), 2222);
                }
            }
        });
        // Seeds only the two placeholders, using the same strings as AUDIO_TYPE_NEW and the photo
        // check in onClick. The media loader replaces this list later.
        mMedia = new ArrayList<>();
        mMedia.add(new RemoteMedia("new_photo"));
        mMedia.add(new RemoteMedia("new_audio"));
        mFragmentAuditItemMediaRv.setHasFixedSize(true);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mFragmentAuditItemMediaRv.setLayoutManager(layoutManager);
        mMediaAdapter = new MediaAdapter(AddAssetsActivityFragment.this, mMediaViewHolderListener,
                mMedia, false);
        mFragmentAuditItemMediaRv.setAdapter(mMediaAdapter);
        mImgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInUpdate() && isAddingActivation()) {
                    startActivityForResult(new Intent(getActivity(), FacilityActivity.class), REQIUEST_FACILITY);
                }
            }
        });
        return layout;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, @Nullable Bundle bundle) {
        // Loader ids: 4 loads all facilities, 4 + facility id loads the asset's facility, 1500000000 loads the asset's media
        try {
            // Id 4 is tested first, so it works with no asset loaded. For any other id with
            // mAssetsInAction null the dereference throws, the catch swallows it, and the method
            // returns null. Every facility loader queries the whole facility table unfiltered, and
            // onLoadFinished picks the matching row.
            if (id == 4 || (mAssetsInAction.getmLocalFaclityID() != null && id == mAssetsInAction.getmLocalFaclityID().intValue() + 4)
                    || (mAssetsInAction.getmLocalFaclity() != null && id == mAssetsInAction.getmLocalFaclity().intValue() + 4)) {
                String[] projection = FacilityTable.ALL_COLUMNS;
                androidx.loader.content.CursorLoader facilityLoader = new androidx.loader.content.CursorLoader(getActivity(), NMKContentProvider.ProviderUris.FACILITIES_URI, projection, null, null, null);
                return facilityLoader;

            } else if (id == 1500000000) {
                // Joins the columns of the asset, asset media and media content tables, so each
                // row can build both a RemoteMedia and its MediaContent.
                String[] projection = ArrayUtils.concatArrays(new String[][]{AssetsTable.ALL_COLUMNS, AssetMediaTable.ALL_COLUMNS, MediaContentTable.ALL_COLUMNS});
                // Keeps the asset's media rows that are not deleted and whose auth differs from
                // Auth.NONE. The arguments are the asset id as a string and Auth.NONE as an int.
                // Rows are ordered by the media row id.
                String selection = "assetmedia_fkAssetId=? AND assetmedia_isDeleted =0 AND assetmedia_auth <>? ";

                String sortOrder = "assetmedia__id";
                androidx.loader.content.CursorLoader mediaLoader = new androidx.loader.content.CursorLoader(getActivity(), NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, projection, selection, new String[]{"" + mAssetsInAction.getId(),
                        String.valueOf(Auth.NONE.toInt())}, sortOrder);
                return mediaLoader;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onLoadFinished(@NotNull androidx.loader.content.Loader<Cursor> cursor, Cursor obj) {
        Cursor data = (Cursor) obj;
        try {
            int val = cursor.getId();
            // Loader 4 rebuilds the facility list. When not updating, the first facility becomes
            // the current one, its name is shown and the asset sync starts.
            if (val == 4) {
                mListOfFacility.clear();

                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();
                    while (!data.isAfterLast()) {

                        RemoteFacility facility = new RemoteFacility(data);
                        mListOfFacility.add(facility);
                        data.moveToNext();
                    }
                    if (mListOfFacility.size() > 0 && !mInupdate) {
                        mFacilityInAction = mListOfFacility.get(0);
                        mTitleOfFacilityFragmentAddAssets.setText(mFacilityInAction.getName());
                        OfflineSyncKt.startAssetSync(getActivity(), mFacilityInAction, mAssetsInAction);
                    }
                }

                // With no facility at all, a non-cancelable dialog is shown and its button goes to
                // FacilityClickListener. This is skipped once showDialog has been cleared.
                if (mListOfFacility.size() == 0) {
                    if (showDialog) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.create_new_facility);
                        builder.setMessage(R.string.create_new_facility);
                        builder.setPositiveButton(android.R.string.ok, new FacilityClickListener(AddAssetsActivityFragment.this));
                        builder.setCancelable(false);
                        mAlertDialog = builder.show();
                    }
                }
            } else if ((mAssetsInAction.getmLocalFaclityID() != null && val == mAssetsInAction.getmLocalFaclityID().intValue() + 4)
                    || (mAssetsInAction.getmLocalFaclity() != null && cursor.getId() == mAssetsInAction.getmLocalFaclity().intValue() + 4)) {
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();
                    while (!data.isAfterLast()) {

                        RemoteFacility facility = new RemoteFacility(data);

                        if (mAssetsInAction.getmLocalFaclityID() != null) {
                            if (facility.getId() == mAssetsInAction.getmLocalFaclityID() ||
                                    facility.getId() == mAssetsInAction.getmLocalFaclity()) {

                                mFacilityInAction = facility;
                                mTitleOfFacilityFragmentAddAssets.setText(mFacilityInAction.getName());
                                OfflineSyncKt.startAssetSync(getActivity(), mFacilityInAction, mAssetsInAction);
                                return;
                            }
                        }


                        data.moveToNext();
                    }
                }
                return;
            } else if (cursor.getId() == 1500000000) {
                if (data != null) {
                    mMedia.clear();
                    data.moveToFirst();
                    while (!data.isAfterLast()) {
                        RemoteMedia media = new RemoteMedia(data, 1);
                        mAssetsInAction.setmFacility(mFacilityInAction);
                        media.setmAssets(mAssetsInAction);
                        media.setMediaContent(new MediaContent(data));
                        mMedia.add(media);
                        data.moveToNext();
                    }
                    mMedia.add(new RemoteMedia("new_photo"));
                    mMedia.add(new RemoteMedia(recorder.isStarted() ? AUDIO_TYPE_NEW_REGISTER : AUDIO_TYPE_NEW));
                    mMediaAdapter.notifyDataSetChanged();
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException is swallowed, leaving behind any lists or fields already
            // changed.
            e.getMessage();
        }
    }

    @Override
    public void onLoaderReset(@NotNull androidx.loader.content.Loader<Cursor> loader) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes handled here: 2222 for a facility, 19 and 20 for save confirmation, 10 for
        // the photo chooser, 11 for the camera, 12 for the gallery and 55 for the barcode.
        if (requestCode == REQIUEST_FACILITY) {
            if (resultCode == getActivity().RESULT_OK) {
                // Cleared so that a later empty facility list does not prompt to create a
                // facility.
                showDialog = false;
                mFacilityInAction = data.getExtras().getParcelable("outFacility");
                mTitleOfFacilityFragmentAddAssets.setText(mFacilityInAction.getName());
            }
            return;
        }
        AssetListener assetListener;
        // After the user confirms saving, the save runs and the photo chooser opens once the asset
        // is loaded or deleted.
        if (requestCode == 19) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            assetListener = new AssetListener() {
                @Override
                public void onAssetLoaded(@Nullable RemoteAsset asset) {
                    showActionChooserDialog();
                }

                @Override
                public void onAssetFlagChanged(@Nullable Boolean flagHasBeenChanged) {

                }

                @Override
                public void onAssetDeleted(@Nullable RemoteAsset asset) {
                    showActionChooserDialog();
                }
            };
            saveAsset(assetListener);
        }
        else if (requestCode == 20) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            assetListener = new AssetListener() {
                @Override
                public void onAssetLoaded(@Nullable RemoteAsset asset) {
                    requestAudioPermission();
                }

                @Override
                public void onAssetFlagChanged(@Nullable Boolean flagHasBeenChanged) {

                }

                @Override
                public void onAssetDeleted(@Nullable RemoteAsset asset) {
                    requestAudioPermission();
                }
            };
            saveAsset(assetListener);
        }
        else if (requestCode == 10) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // The "outAction" extra indexes AddPhotoAction.values(), and defaults to 0 when
            // missing.
            AddPhotoDialog.AddPhotoAction action = AddPhotoDialog.AddPhotoAction.values()[data.getExtras().getInt(
                    "outAction", 0)];
            switch (action) {
                case TAKE_PHOTO:
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    break;
                case CHOOSE_FROM_LIBRARY:
                    // The gallery result comes back as request code 12.
                    PictureUtil.choosePictures(AddAssetsActivityFragment.this, 12);
                    mPictureRequested = true;
                    break;
            }
        } else if (requestCode == 11) {
            // A photo from the camera is imported and then shown in PhotoActivity.
            if (resultCode == Activity.RESULT_OK) {
                if (mPictureRequested) {
                    String path = PictureUtil.importTakenPicture(AddAssetsActivityFragment.this);
                    if (path != null) {
                        addPhotoMedia(path, true);
                    }
                }
            }
            mPictureRequested = false;
        } else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                if (mPictureRequested) {
                    // Each chosen picture is stored as its own media entry without being shown.
                    for (String path : PictureUtil.importChosenPictures(AddAssetsActivityFragment.this, data)) {
                        addPhotoMedia(path, false);
                    }
                }
            }
            mPictureRequested = false;
        } else if (requestCode == REQUEST_BARCODE_SCANNER) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK scan changes the code field.
                String barCode = data.getExtras().getString(BarCodeScannerActivity.RAW_RESULT);
                mFragmentAddAssetsCode.setText(barCode);
            }

        }
    }

    /**
     * Dereferences mAssetsInAction. The file name uses the asset's getmAssetsId with the date,
     * giving the id, then year, month (counting from 0) and day, then ".jpg". The media is stored
     * offline, and the listener opens the stored photo when showPhoto is true.
     */
    private void addPhotoMedia(String path, final boolean showPhoto) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        RemoteMedia media = new RemoteMedia("photo");
        mAssetsInAction.setmFacility(mFacilityInAction);
        media.setmAssets(mAssetsInAction);
        media.setmAssetFKId(mAssetsInAction.getId());
        media.setName(mAssetsInAction.getmAssetsId() + "-" + year + "-" + month + "-" + day + ".jpg");
        media.setContentType("image/jpeg");
        media.setMediaContent(new MediaContent(path));
        OfflineMediaKt.createMediaAssetFileOffline((BaseToolbarActivity) getActivity(), media, new MediaSaveListener() {
            @Override
            public void onMediaAdded(@org.jetbrains.annotations.Nullable RemoteMedia mMedia) {
                if (showPhoto) {
                    // Starting an activity from the application context rather than an Activity
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(NMKApplication.getAppContext(), PhotoActivity.class);
                    intent.putExtra("com.belmenix.audit.activities.PhotoActivity.type", 1);
                    intent.putExtra("isAuditItem", false);
                    PhotoActivity.mMedia = mMedia;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NMKApplication.getAppContext().startActivity(intent);
                }
            }

            @Override
            public void onMediaRemoved(@org.jetbrains.annotations.Nullable RemoteMedia mMedia) {

            }

            @Override
            public void onMediaEnabledChanged(@org.jetbrains.annotations.Nullable Boolean mediaHasBeenChanged) {

            }
        });
    }

    /**
     * Confirmation asking the user to save the asset before media can be added. The save button
     * goes to TargetResultClickListener, and cancel only closes the dialog. onActivityResult acts
     * on request codes 19 and 20 only when the result is RESULT_OK.
     */
    public static class SaveAssetDialog extends AppCompatDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.save_asset_question);
            builder.setMessage(R.string.save_asset_question_description);
            builder.setPositiveButton(R.string.action_save, new TargetResultClickListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }
}
