/*
 * Saves changes to a template media record in the background. The steps are the same as in
 * UpdateMediaTask, but they run against the template media table URI. The record is timestamped,
 * converted to content values without its media id column, and matched by local row id. When its
 * sync status is queued, it is placed on the audit item media sync queue. The template media URI
 * is notified afterwards. Null is returned on any exception.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.sync.SyncHelpers;
import app.util.DateUtils;

public class UpdateTemplateMediaTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {

	@Override
	public RemoteMedia doInBackground(RemoteMedia... params) {

		RemoteMedia updateMedia = null;

		Context mContext = NMKApplication.getAppContext();
		ContentResolver cr = mContext.getContentResolver();		

		ContentValues values = new ContentValues();
		
		try {
			
			updateMedia = params[0];
			updateMedia.setUpdatedAt(DateUtils.now());
			updateMedia.populateContentValues(values);
						
			// The media id column is removed so the stored media id is not overwritten.
			values.remove("media_mediaId");
				
			final Uri TEMPLATE_MEDIA_URI = NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI;

			cr.update(TEMPLATE_MEDIA_URI, values, "media__id = ?", new String[] {String.valueOf(updateMedia.getId())});
			
			// Template media are queued through the audit item media sync call, so both kinds of
			// media share that queue.
			if (updateMedia.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
				SyncHelpers.enqueueAuditItemMediaSync(mContext, updateMedia.getId());
			}

			cr.notifyChange(TEMPLATE_MEDIA_URI, null);


		}
		catch (Exception e) {
			e.printStackTrace();
			updateMedia = null;
		}

		return updateMedia;
	}

}
