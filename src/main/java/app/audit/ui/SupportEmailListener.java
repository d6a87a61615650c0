package app.audit.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belmenix.audit.models.remote.RemoteActivityLegislation;

import e.a.a.b;
import e.a.a.g_2;

public class SupportEmailListener implements g_2.e_2 {
    public final LegislationFragment fragment;
    public final RemoteActivityLegislation remoteActivityLegislation;

    public SupportEmailListener(LegislationFragment fragment, RemoteActivityLegislation remoteActivityLegislation) {
        this.fragment = fragment;
        this.remoteActivityLegislation = remoteActivityLegislation;
    }

    @Override
    public void a(g_2 materialDialog, b dialogAction) {
        try {
            Intent emailIntent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:support@mail.example"));
            emailIntent.putExtra("android.intent.extra.SUBJECT", this.remoteActivityLegislation.getPurchaseDocumentSubject());
            emailIntent.putExtra("android.intent.extra.TEXT", this.remoteActivityLegislation.getPurchaseDocumentBody());
            this.fragment.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
        }
        materialDialog.dismiss();
    }
}
