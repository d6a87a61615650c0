package com.belmenix.audit.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.bumptech.glide.Glide;

import app.audit.dialogs.EditFileNameDialog;
import app.core.listeners.BaseToolbarActivity;

/**
 * Full-screen view of one picture, with its name as title; "edit" renames it through
 * {@link EditFileNameDialog}, which saves the new name for the kind of media shown.
 * <p>
 * The media comes in {@link #mMedia}; the extra "com.belmenix.audit.activities.PhotoActivity.type"
 * says whose media it is (0 checklist item or template, 1 asset, 2 corrective action) and the extra
 * "isAuditItem" whether a type-0 media belongs to a checklist item rather than a template.
 */
public class PhotoActivity extends BaseToolbarActivity {
    /**
     * Read in onCreate; with no extra the type defaults to 0.
     */
    private static final String EXTRA_TYPE = "com.belmenix.audit.activities.PhotoActivity.type";
    private static final String EXTRA_IS_AUDIT_ITEM = "isAuditItem";

    /** The media to show, set by the screen that starts this one. */
    public static RemoteMedia mMedia;

    private int mMediaType;
    private boolean mIsAuditItem;

    /** Whose media is shown: 0 checklist item or template, 1 asset, 2 corrective action. */
    public static int getMediaType(PhotoActivity activity) {
        return activity.mMediaType;
    }

    /**
     * For a type-0 media: true when it belongs to a checklist item (saved as checklist-item media),
     * false for template media (the "isAuditItem" extra).
     */
    public static boolean isTemplate(PhotoActivity activity) {
        return activity.mIsAuditItem;
    }

    /** The rename dialog's listener: gives the dialog the activity whose media it renames. */
    public static class NameListener implements EditFileNameDialog.EditFileNameListener {
        public final PhotoActivity photoActivity;

        public NameListener(PhotoActivity photoActivity) {
            this.photoActivity = photoActivity;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMedia is static and set by the starting screen; when nothing set it, for example after
        // the process was recreated, there is nothing to show and the screen closes.
        if (mMedia == null) {
            finish();
            return;
        }
        mMediaType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        mIsAuditItem = getIntent().getBooleanExtra(EXTRA_IS_AUDIT_ITEM, false);
        setToolbarTitle(mMedia.getName());

        // The local file's path comes first. The file container's original URL is used only when
        // there is no local path.
        String fileSrc = null;
        if (mMedia.getMediaContent() != null) {
            fileSrc = mMedia.getMediaContent().getPath();
        }
        if (fileSrc == null && mMedia.getFileContainer() != null && mMedia.getFileContainer().getFile() != null) {
            fileSrc = mMedia.getFileContainer().getFile().getOriginalUrl();
        }
        ImageView imageView = (ImageView) findViewById(R.id.activity_photo_iv);
        Glide.with(this).load(fileSrc).into(imageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog gets the current name as "inFileName" and, through NameListener, this
        // activity. That is how it finds the media's type and whether it is a checklist item.
        if (item.getItemId() == R.id.action_edit) {
            Bundle args = new Bundle();
            args.putString("inFileName", mMedia.getName());
            EditFileNameDialog dialog = new EditFileNameDialog();
            dialog.setArguments(args);
            dialog.setListener(new NameListener(this));
            // The canonical class name is the fragment tag.
            dialog.show(getSupportFragmentManager(), EditFileNameDialog.class.getCanonicalName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
