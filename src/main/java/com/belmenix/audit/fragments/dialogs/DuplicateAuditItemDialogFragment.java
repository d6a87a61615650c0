/*
 * Shows a dialog that proposes a name for a copy of an audit item, lets the user edit it, and
 * hands the renamed item back to the target fragment. onCreate derives the proposed name once, and
 * the saved state carries it across recreation. onCreateDialog puts the name in the text field,
 * and onStart attaches the confirm handler. An isShown flag is true from the show call until the
 * dialog is dismissed.
 */
package com.belmenix.audit.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAuditItem;

public class DuplicateAuditItemDialogFragment extends DialogFragment {
    public static final class ARGS {

        public static final String IN_AUDIT_ITEM = "inAuditItem";
        /**
         * Used as the saved-state key for the edited title, not as an argument.
         */
        public static final String IN_TITLE = "inTitle";
        public static final String OUT_AUDIT_ITEM = "outAuditItem";

    }

    private EditText mTitleEt;

    private String mTitle;

    private RemoteAuditItem mAuditItem;

    public static final DuplicateAuditItemDialogFragment newInstance(RemoteAuditItem remoteItem) {
        DuplicateAuditItemDialogFragment frag = new DuplicateAuditItemDialogFragment();
        // A newly constructed fragment has no arguments, so this branch runs every time.
        if (frag.getArguments() == null) {
            Bundle args = new Bundle();
            args.putParcelable(ARGS.IN_AUDIT_ITEM, remoteItem);
            frag.setArguments(args);
        }
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuditItem = getArguments().getParcelable(ARGS.IN_AUDIT_ITEM);
        if (savedInstanceState != null) {
            // Restore the title as last edited.
            mTitle = savedInstanceState.getString(ARGS.IN_TITLE);
        } else {
            // A trailing digit is incremented after the last two characters are dropped, so "Item
            // 2" becomes "Item" + " " + 3 = "Item 3". A non-digit last character makes valueOf
            // throw, which leaves num null and gives "Item - 2". A null or empty name is kept as
            // it is.
            mTitle = (mAuditItem.getName());
            if(mTitle != null && !mTitle.isEmpty()){
                Integer num = null;
                try{
                    num = Integer.valueOf(""+mTitle.charAt(mTitle.length()-1));
                } catch(Exception e){

                }
                try {
                    if (num != null) {
                        mTitle = mTitle.substring(0,mTitle.length()-2)+" "+(++num);
                    }else {
                        mTitle = mTitle+" - 2";
                    }
                }catch (Exception e){
                    mTitle = mTitle+" - 2";
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.duplicate_item)
                .setMessage(R.string.duplicate_item_description)
                .setPositiveButton(R.string.duplicate, new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_duplicate_item, null);

        mTitleEt = (EditText) view.findViewById(R.id.dialog_duplicate_item_email_et);
        mTitleEt.setText(mTitle);
        alertDialog.setView(view);

        return alertDialog.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's buttons can be fetched only after the dialog exists, which is why the
        // handler is attached here rather than in onCreateDialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The argument item itself is renamed and returned. The caller must have set a
                    // target fragment, which receives RESULT_OK with the item under
                    // OUT_AUDIT_ITEM.
                    mAuditItem.setName(mTitleEt.getText().toString());
                    intent.putExtra(ARGS.OUT_AUDIT_ITEM, mAuditItem);
                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_OK, intent);
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open on every resume so the name can be typed at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mTitleEt is set in onCreateDialog. Saving its current text makes onCreate restore the
        // user's edit instead of deriving the name again.
        outState.putString(ARGS.IN_TITLE, mTitleEt.getText().toString());
    }
    private boolean isShown = false;

    public boolean isShown() {
        return isShown;
    }

    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }

    /**
     * Only this FragmentTransaction overload sets the flag; onDismiss clears it.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        isShown = true;
        return super.show(transaction, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShown = false;
    }

}
