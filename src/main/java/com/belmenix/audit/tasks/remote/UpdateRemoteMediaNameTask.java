/*
 * Sends a name change for one media record of an audit item to the server in the background.
 * doInBackground stamps the update time and sends only the media's current name in a
 * MediaRequestContainerName, addressed by facility, audit, audit item and media ids. It then
 * returns the media with its content cleared; a RetrofitError gives null and keeps any 422 body
 * for getRemoteMediaError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainerName;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.files.UpdateMediaClient;
import com.belmenix.audit.utils.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateRemoteMediaNameTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {

	/**
	 * Null unless the server answered 422.
	 */
	private RemoteMediaError mRemoteMediaError;
	private RemoteFacility mFacility;
	private RemoteAudit mAudit;
	private RemoteAuditItem mAuditItem;

	public UpdateRemoteMediaNameTask(RemoteFacility facility, RemoteAudit audit, RemoteAuditItem auditItem) {

		mFacility = facility;
		mAudit = audit;
		mAuditItem = auditItem;

	}

	@Override
	protected RemoteMedia doInBackground(RemoteMedia... params) {
		Context context = NMKApplication.getContext();
		UpdateMediaClient updateMediaRestAdapter = NMKApiClientManager.INSTANCE.getClient(context, UpdateMediaClient.class);
		try {
			RemoteMedia thiscompont = params[0];
			thiscompont.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

			String name_tag = thiscompont.getName();

			String url = "";

			// Both levels are checked, so a missing container or file leaves url empty.
			if (thiscompont.getFileContainer() != null && thiscompont.getFileContainer().getFile() != null) {
				url = thiscompont.getFileContainer().getFile().getOriginalUrl();
			}

			// While the request is sent, the media name is the .jpg file name from the URL
			Pattern pattern = Pattern.compile("/+([^/]{1,}\\.jpg)");
			Matcher matcher = pattern.matcher(url);
			// With no .jpg match, the name becomes empty; a URL ending in /a/photo.jpg gives
			// photo.jpg.
			if (matcher.find()) {
				url = matcher.group(1);
			} else {
				url = "";
			}

			thiscompont.setName(url);


			// The three constructor objects must be non-null here, because a NullPointerException
			// is not caught by the RetrofitError handler.
			updateMediaRestAdapter.updateMedia(mFacility.getFacilityId(), mAudit.getAuditId(), mAuditItem.getAuditItemId(), thiscompont.getMediaId(), new MediaRequestContainerName(name_tag));

			thiscompont.setName(name_tag);

			// Content is dropped only on success, so the object the caller gets back no longer
			// holds it.
			thiscompont.setContent(null);
			return thiscompont;

		} catch (RetrofitError error) {
			// The body ends in return null, so it runs once: it logs the error, parses a 422 body
			// and returns null.
			while (true) {
				error.printStackTrace();
				Response res = error.getResponse();
				if (res != null) {
					switch (res.getStatus()) {
					case 422:
						mRemoteMediaError = ((MediaContainer) error.getBodyAs(MediaContainer.class)).getMediaError();
						break;
					}
				}
				try {
					return null;
				} catch (RetrofitError ok_error) {
					error = ok_error;
					continue;
				}
			}
		}
	}

	public RemoteMediaError getRemoteMediaError() {
		return mRemoteMediaError;
	}
}
