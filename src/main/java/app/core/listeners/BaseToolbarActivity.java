/*
 * Base for screens that share a toolbar-based action bar, a blocking progress dialog and a back
 * action that can be replaced. Subclasses supply the layout through getLayoutId, and onCreate
 * inflates it before looking up R.id.toolbar; a layout without that view gets no action bar setup.
 * The up arrow pops the fragment back stack before it finishes the activity. The one
 * mProgressDialog is replaced on each show and dismissed on pause.
 */
package app.core.listeners;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.belmenix.audit.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.listeners2.CompletionListener;

public abstract class BaseToolbarActivity extends AppCompatActivity {
    public Toolbar toolbar;
    /**
     * When non-null, onBackPressed calls this instead of the default back handling; the up arrow
     * in onOptionsItemSelected does not consult it.
     */
    public CompletionListener mOnBackPressedListener;
    private ProgressDialog mProgressDialog;

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_36dp);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            // With one or more fragment entries, up pops only the top one; with none, the activity
            // closes.
            if (supportFragmentManager != null && supportFragmentManager.getBackStackEntryCount() > 0) {
                // pop the top entry of the fragment back stack
                supportFragmentManager.popBackStack();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgressDialog(int titleResource, int messageResource) {
        String title = getString(titleResource);
        String message = getString(messageResource);
        // Any dialog still showing is closed first, so at most one is on screen; a finishing
        // activity gets none because its window is going away.
        dismissProgressDialog();
        if (!isFinishing()) {
            mProgressDialog = ProgressDialog.show(this, title, message);
            // Non-cancelable, so the back key cannot close it; only dismissProgressDialog,
            // including the call from onPause, does.
            mProgressDialog.setCancelable(false);
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        if (this.mOnBackPressedListener != null) {
            this.mOnBackPressedListener.onComplete();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog when the screen leaves the foreground, so it is not left attached to a
        // paused activity.
        dismissProgressDialog();
    }

}
