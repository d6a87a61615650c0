package app.core.listeners;

import com.belmenix.audit.activities.PDFViewActivity;

import e.a.a.b;
import e.a.a.g_2;

public final class PdfDialogDismissListener implements g_2.e_2 {
    public static final PdfDialogDismissListener DISMISS_LISTENER = new PdfDialogDismissListener();

    @Override
    public final void a(g_2 dialog, b which) {
        int i = PDFViewActivity.INITIAL_VALUE;
        dialog.dismiss();
    }
}
