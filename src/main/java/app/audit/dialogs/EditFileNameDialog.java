/*
 * Shows a dialog that splits an incoming file name into a base name and an extension, lets the
 * user edit only the base, and on save rebuilds the full name and writes it onto the media item
 * held in PhotoActivity.mMedia. onCreateDialog reads the "inFileName" argument and fills the text
 * field. onStart then takes over the positive button, so the save work and the dismiss both run
 * there. On save, the media type reported by PhotoActivity picks a branch. If the item's auth
 * allows updating, the item is queued to sync, the action is logged and one of four background
 * tasks is started with the item. onPause and onResume hide and show the soft keyboard.
 */
package app.audit.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.PhotoActivity;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;

import app.audit.tasks.MediaCallbackTask;
import app.audit.tasks.MediaSyncTask;
import app.audit.tasks.OfflineSyncKt;
import app.audit.tasks.SaveMediaTask;
import app.audit.tasks.UploadMediaTask;
import app.logging.LogManager;
import app.support.AppUtils;

import java.util.Objects;

/**
 * Allow a user to edit the name of a file.
 */
public class EditFileNameDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Set through setListener. On save it is cast to PhotoActivity.NameListener, so it must be of
     * that type. When it is null, a save tap does nothing and the dialog stays open, because the
     * dismiss sits inside the same null check.
     */
    private EditFileNameListener mListener;

    private EditText mFileNameEt;
    /**
     * The base name shown for editing: the input up to, but not including, its last dot.
     */
    private String mFileName;
    /**
     * The extension with its leading dot, or null when the input has no dot. It is appended again
     * on save, so the user cannot change it.
     */
    private String mFileExtension;

    /**
     * An interface for calling back to the activity once the user has edited the filename.
     */
    public interface EditFileNameListener {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title)
                .setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Not implemented here. Handled in onStart().
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_file_name, null);

        // A missing argument is treated as an empty name, which gives an empty base and a null
        // extension.
        String inFileName = getArguments().getString("inFileName");
        if (inFileName == null) {
            inFileName = "";
        }

        // Splitting at the last dot keeps earlier dots in the base. "site.plan.jpg" gives base
        // "site.plan" and extension ".jpg", "notes" gives base "notes" and no extension, and
        // ".jpg" gives an empty base.
        int extensionLocation = inFileName.lastIndexOf(".");
        mFileName = extensionLocation >= 0 ? inFileName.substring(0, extensionLocation) : inFileName;

        extensionLocation = inFileName.lastIndexOf(".");
        mFileExtension = extensionLocation >= 0 ? inFileName.substring(extensionLocation) : null;

        mFileNameEt = (EditText) dialogView.findViewById(R.id.dialog_edit_file_name_et);
        mFileNameEt.setText(mFileName);

        builder.setView(dialogView);

        return builder.create();
    }

    public void setListener(EditFileNameListener listener) {
        mListener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();

        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hide soft keyboard.
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Automatically open the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // This toggles the keyboard with a forced show, which does not go away by itself, so
        // onPause hides it explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart() has already shown the dialog, so its buttons exist by this point.
        // Attaching the click listener any earlier would find no button.
        final AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            // Take over the positive button's clicks so the dialog closes only from here.
            Button positiveButton = (Button) dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, the text "report" with the extension ".pdf" gives "report.pdf".
                    // An empty field with ".pdf" gives ".pdf".
                    String newFileName = mFileNameEt.getText().toString();

                    if(mFileExtension != null){
                        newFileName = AppUtils.newBuilderWith(newFileName).append(mFileExtension).toString();
                    }

                    if (mListener != null) {

                        PhotoActivity.NameListener aux = (PhotoActivity.NameListener) EditFileNameDialog.this.mListener;
                        Objects.requireNonNull(aux);
                        // The new name is set on the shared item before any type or permission
                        // check. The item keeps the new name even when no task is started
                        // afterwards.
                        PhotoActivity.mMedia.setName(newFileName);
                        // Type 0 splits again on isTemplate: template media goes to SaveMediaTask
                        // and other media to UploadMediaTask. Type 1 uses MediaCallbackTask and
                        // type 2 uses MediaSyncTask. Any other type only renames the item and
                        // dismisses.
                        if (PhotoActivity.getMediaType(aux.photoActivity) == 0) {
                            if (PhotoActivity.isTemplate(aux.photoActivity)) {
                                PhotoActivity activity = aux.photoActivity;
                                RemoteMedia mediaItem = PhotoActivity.mMedia;
                                if (mediaItem.getAuth().canUpdate()) {
                                    // Only an item with no pending changes is flagged as a
                                    // name-only update. An item that already carries other changes
                                    // is left unflagged, and the flag is not cleared here.
                                    if (mediaItem.getSyncStatus() == RemoteObject.SyncStatus.NO_CHANGES) {
                                        mediaItem.setmIsOnluNameUpdate(Boolean.TRUE);
                                    }
                                    // The item is queued regardless of its earlier status.
                                    mediaItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                    LogManager.logAction("Update Name Media File in offline mode", "Update", OfflineSyncKt.class.getCanonicalName());
                                    new SaveMediaTask(null, activity).execute(mediaItem);
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.error_auth_permission_failure),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                PhotoActivity activity = aux.photoActivity;
                                RemoteMedia mediaItem = PhotoActivity.mMedia;
                                if (mediaItem.getAuth().canUpdate()) {
                                    if (mediaItem.getSyncStatus() == RemoteObject.SyncStatus.NO_CHANGES) {
                                        mediaItem.setmIsOnluNameUpdate(Boolean.TRUE);
                                    }
                                    mediaItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                    LogManager.logAction("Update Name Media TemplateFile in offline mode", "Update", OfflineSyncKt.class.getCanonicalName());
                                    new UploadMediaTask(null, activity).execute(mediaItem);
                                }
                            }
                        } else if (PhotoActivity.getMediaType(aux.photoActivity) == 1) {
                            // The deleted flag is cleared on the item before it is queued, so the
                            // renamed item is sent as not deleted.
                            PhotoActivity.mMedia.setIsDeleted(false);
                            PhotoActivity activity = aux.photoActivity;
                            RemoteMedia mediaItem = PhotoActivity.mMedia;
                            mediaItem.getmAssets().getmFacility();
                            if (mediaItem.getAuth().canUpdate()) {
                                if (mediaItem.getSyncStatus() == RemoteObject.SyncStatus.NO_CHANGES) {
                                    mediaItem.setmIsOnluNameUpdate(Boolean.TRUE);
                                }
                                mediaItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                LogManager.logAction("Update Name Media AssetsFile in offline mode", "Update", OfflineSyncKt.class.getCanonicalName());
                                new MediaCallbackTask(null, activity).execute(mediaItem);
                            }
                        } else if (PhotoActivity.getMediaType(aux.photoActivity) == 2) {
                            PhotoActivity.mMedia.setIsDeleted(false);
                            // The audit item is reached through the corrective action. A null
                            // anywhere in this chain throws before the item is queued.
                            RemoteAuditItem ai = PhotoActivity.mMedia.getmCorrectiveAction().getmItemsAudit();
                            PhotoActivity activity = aux.photoActivity;
                            RemoteMedia aux2 = PhotoActivity.mMedia;
                            ai.getAudit().getFacility();
                            ai.getAudit();

                            if (aux2.getAuth().canUpdate()) {
                                if (aux2.getSyncStatus() == RemoteObject.SyncStatus.NO_CHANGES) {
                                    aux2.setmIsOnluNameUpdate(Boolean.TRUE);
                                }
                                aux2.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);

                                LogManager.logAction("Update Name Media AssetsFile in offline mode", "Update", OfflineSyncKt.class.getCanonicalName());
                                new MediaSyncTask(null, activity).execute(aux2);
                            }
                        }

                        // Close the dialog.
                        EditFileNameDialog.this.dismiss();
                    }
                }
            });
        }

    }
}
