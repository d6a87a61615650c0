/*
 * Dialog callback that opens a mail composer addressed to support, prefilled with the purchase
 * subject and body from the given legislation, and then dismisses the dialog.
 */
package app.audit.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belmenix.audit.models.remote.RemoteActivityLegislation;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class SupportEmailListener implements MaterialDialog.SingleButtonCallback {
    public final AuditFragment2 fragment;
    public final RemoteActivityLegislation remoteActivityLegislation;

    public SupportEmailListener(AuditFragment2 fragment, RemoteActivityLegislation remoteActivityLegislation) {
        this.fragment = fragment;
        this.remoteActivityLegislation = remoteActivityLegislation;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        try {
            // A VIEW intent on a mailto URI can be handled by any installed mail app, with the
            // subject and text passed as the standard extras.
            Intent emailIntent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:support@mail.example"));
            emailIntent.putExtra("android.intent.extra.SUBJECT", this.remoteActivityLegislation.getPurchaseDocumentSubject());
            emailIntent.putExtra("android.intent.extra.TEXT", this.remoteActivityLegislation.getPurchaseDocumentBody());
            this.fragment.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
        }
        // Runs whether or not a mail app was found, because ActivityNotFoundException is caught
        // and ignored above.
        materialDialog.dismiss();
    }
}
