package app.audit.ui;

import e.a.a.b;
import e.a.a.g_2;

public class LegislationDismissListener implements g_2.e_2 {
    public final LegislationFragment fragment;

    public LegislationDismissListener(LegislationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(g_2 materialDialog, b dialogAction) {
        materialDialog.dismiss();
    }
}
