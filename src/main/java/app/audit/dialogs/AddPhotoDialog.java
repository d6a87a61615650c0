/*
 * Shows a two-choice photo dialog and reports the choice to the target fragment rather than to the
 * activity. Each choice button writes its enum ordinal under "outAction" into one shared Intent,
 * calls the target fragment's onActivityResult with the target request code and RESULT_OK, then
 * dismisses. Cancel only dismisses, with no callback. Callers must set a target fragment before
 * showing, since both choice handlers call it without a null check.
 */
package app.audit.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.R;

public class AddPhotoDialog extends DialogFragment {

    private static final String TAG = AddPhotoDialog.class.getSimpleName();

    /**
     * Sent as an ordinal, so TAKE_PHOTO is 0 and CHOOSE_FROM_LIBRARY is 1; reordering these
     * constants changes what receivers decode.
     */
    public enum AddPhotoAction {
        TAKE_PHOTO,
        CHOOSE_FROM_LIBRARY
    }

    public AddPhotoDialog() {
    }

    public static final AddPhotoDialog newInstance() {
        AddPhotoDialog frag = new AddPhotoDialog();
        // A freshly constructed fragment has no arguments, so this branch always runs here and
        // attaches an empty Bundle.
        Bundle args = frag.getArguments();
        if (args == null) {
            args = new Bundle();
            frag.setArguments(args);
        }
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.add_photo));

        // Perform GUI setup
        View theView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_photo,
                null);

        final Intent data = new Intent();

        Button takePhotoBtn = (Button)theView.findViewById(R.id.dialog_add_photo_take_photo_btn);
        Button chooseFromLibraryBtn = (Button)theView.findViewById(R.id.dialog_add_photo_choose_from_library_btn);
        Button cancelBtn = (Button)theView.findViewById(R.id.dialog_add_photo_cancel_btn);

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                data.putExtra("outAction", AddPhotoAction.TAKE_PHOTO.ordinal());
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                dismiss();
            }
        });

        chooseFromLibraryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                data.putExtra("outAction", AddPhotoAction.CHOOSE_FROM_LIBRARY.ordinal());
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                dismiss();
            }
        });

        // No result is delivered on cancel, so the target only hears back when a real choice is
        // made.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

            }
        });

        builder.setView(theView);
        return builder.create();
    }
}
