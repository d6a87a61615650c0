/*
 * Collects a drawn signature and uses it to complete an audit offline. The audit arrives
 * asynchronously from an activity-scoped AuditDetailViewModel, so Done does nothing until the
 * observer has delivered it. On Done the drawing becomes a 256 by 256 PNG thumbnail,
 * Base64-encoded onto the audit. If the audit's auth allows updates, the audit is then marked
 * complete, queued for sync and saved through OfflineSyncKt with a callback wrapping this
 * fragment. onAuditLoaded closes the screen, and the other listener callbacks do nothing.
 */
package app.audit.ui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.views.DrawingView;

import androidx.lifecycle.ViewModelProvider;

import app.audit.query.AuditDetailViewModel;
import app.audit.tasks.AuditCompleteCallback;
import app.audit.tasks.OfflineSyncKt;
import app.core.listeners.BaseToolbarActivity;
import app.listeners.AuditListener;
import app.logging.LogManager;
import app.support.AppUtils;

import java.io.ByteArrayOutputStream;

public class CompleteAuditFragment extends BaseFragment implements AuditListener {
    public static final String TAG = CompleteAuditFragment.class.getSimpleName();
    private RemoteAudit mAudit;
    private AuditDetailViewModel mModel;
    private DrawingView mDrawingView;
    private Paint mPaint;

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear:
                // Clear the signature by resetting the drawing view to its current size
                DrawingView drawingView = this.mDrawingView;
                // Turning the cache off and back on around the reset discards the cached bitmap,
                // so the next getDrawingCache call reflects the cleared canvas.
                drawingView.setDrawingCacheEnabled(false);
                int width = drawingView.mWidth;
                int height = drawingView.mHeight;
                drawingView.onSizeChanged(width, height, width, height);
                drawingView.invalidate();
                drawingView.setDrawingCacheEnabled(true);
                break;
            case R.id.action_done:
                if (this.mAudit == null) {
                    break;
                }
                // extractThumbnail scales and center-crops the signature to exactly 256 by 256
                // pixels.
                Bitmap b = ThumbnailUtils.extractThumbnail(this.mDrawingView.getDrawingCache(), 256, 256);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 0 is ignored.
                b.compress(Bitmap.CompressFormat.PNG, 0, out);
                // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
                String signatureBase64 = Base64.encodeToString(out.toByteArray(), 0);
                this.mAudit.setSignatureBase64(signatureBase64);
                BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
                this.mAudit.getFacility();
                // The signature is already on the in-memory audit at this point, but without
                // update permission only a toast is shown, and no state change or sync is queued.
                if (!this.mAudit.getAuth().canUpdate()) {
                    AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
                    break;
                }
                this.mAudit.setState("complete");
                this.mAudit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                LogManager.logAction("Complete Audit in Offline mode", "Complete", OfflineSyncKt.class.getCanonicalName());
                OfflineSyncKt.updateAuditOffline(activity, this.mAudit, new AuditCompleteCallback(activity, this));
                break;
            case android.R.id.home:
                getActivity().finish();
                break;
        }
        // Every branch falls through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.complete_audit, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete_audit, container, false);
        this.mDrawingView = (DrawingView) view.findViewById(R.id.fragment_complete_audit_drawing_view);
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setDither(true);
        // -16777216 is 0xFF000000, opaque black; together with the stroke style and round joins
        // and caps this gives a 10-pixel signature pen.
        this.mPaint.setColor(-16777216);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mPaint.setStrokeWidth(10.0f);
        this.mDrawingView.setPaint(this.mPaint);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onAuditUpdated(RemoteAudit audit) {
    }

    @Override
    public void onAuditDeleted(RemoteAudit audit) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No default is given, so a missing argument yields 0.
        long auditid = getArguments().getLong("inAuditId");
        this.mModel = new ViewModelProvider(requireActivity()).get(AuditDetailViewModel.class);
        this.mModel.setAuditId(auditid);
        // Each emission replaces the held audit, so Done works on the latest copy delivered.
        this.mModel.getAudit().observe(getViewLifecycleOwner(), audit -> this.mAudit = audit);
    }

    @Override
    public void onAuditLoaded(RemoteAudit audit) {
        // The null check covers a call that arrives after the fragment has left its activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onAuditShared(RemoteAudit audit) {
    }

    @Override
    public void onRefresh() {
    }
}
