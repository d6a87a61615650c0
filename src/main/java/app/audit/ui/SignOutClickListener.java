package app.audit.ui;

import android.view.View;

import com.belmenix.audit.R;
import com.belmenix.audit.fragments.MainFragment;

public final class SignOutClickListener implements View.OnClickListener {
    public final MainFragment fragment;

    @Override
    public final void onClick(View view) {
        MainFragment mainFragment = this.fragment;
        d.b.b.e_2.a builder = new d.b.b.e_2.a(mainFragment.requireContext());
        builder.e(R.string.sign_out_question);
        builder.b(R.string.sign_out_warning);
        builder.d(R.string.ok, new SignOutConfirmListener(mainFragment));
        builder.c(R.string.cancel, null);
        builder.g();
    }

    public SignOutClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }
}
