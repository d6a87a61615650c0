/*
 * Sends a full update of one media record of an audit item to the server as a background task.
 * doInBackground stamps the update time and copies the media, including its audit item key, into a
 * RemotePutMedia named after the .jpg file in the original URL. It sends that object with the
 * media's own name, addressed by facility, audit, audit item and media ids. On success the
 * original name is restored, content is cleared and the media is returned; a RetrofitError gives
 * null and keeps any 422 body for getRemoteMediaError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemotePutMedia;
import com.belmenix.audit.models.remote.RemoteWithoutExposeObject;
import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestPutContainer;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.files.UpdateMediaClient;
import com.belmenix.audit.utils.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateRemoteMediaTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {

	/**
	 * Null unless the server answered 422.
	 */
	private RemoteMediaError mRemoteMediaError;
	private RemoteFacility mFacility;
	private RemoteAudit mAudit;
	private RemoteAuditItem mAuditItem;

	public UpdateRemoteMediaTask(RemoteFacility facility, RemoteAudit audit, RemoteAuditItem auditItem) {

		mFacility = facility;
		mAudit = audit;
		mAuditItem = auditItem;

	}

	@Override
	protected RemoteMedia doInBackground(RemoteMedia... params) {
		Context context = NMKApplication.getContext();
		UpdateMediaClient updateMediaRestAdapter = NMKApiClientManager.INSTANCE.getClient(context, UpdateMediaClient.class);

			try {
				// Only the first parameter is used; that object is changed in place and returned.
				RemoteMedia thiscompont = params[0];

				String name_tag = thiscompont.getName();

				thiscompont.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

				String url = "";

				// A missing file container or file leaves url empty.
				try {
					url = thiscompont.getFileContainer().getFile().getOriginalUrl();
				} catch (NullPointerException e) {
				}

				// While the request is built, the media name is the .jpg file name from the URL
				Pattern pattern = Pattern.compile("/+([^/]{1,}\\.jpg)");
				Matcher matcher = pattern.matcher(url);
				// The find result is ignored; with no match, group(1) throws
				// IllegalStateException, which is caught and leaves the name empty. Example:
				// /files/3/img.jpg gives img.jpg, while .JPG gives an empty name.
				matcher.find();
				url = "";

				try {
					url = matcher.group(1);

				} catch (Exception e) {
				}

				thiscompont.setName(url);

				RemotePutMedia thiscompontputremote = new RemotePutMedia(thiscompont.getFileType());

				thiscompontputremote.setId(thiscompont.getId());
				thiscompontputremote.setAuth(thiscompont.getAuth());
				thiscompontputremote.setCreatedAt(thiscompont.getCreatedAt());
				thiscompontputremote.setUpdatedAt(thiscompont.getUpdatedAt());

				// Only these three statuses are copied; a null status throws a
				// NullPointerException that is not caught here.
				RemoteObject.SyncStatus statussyncs = thiscompont.getSyncStatus();
				if (statussyncs.equals(RemoteObject.SyncStatus.NO_CHANGES)) {
					thiscompontputremote.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.NO_CHANGES);
				}
				if (statussyncs.equals(RemoteObject.SyncStatus.QUEUED_TO_SYNC)) {
					thiscompontputremote.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.QUEUED_TO_SYNC);
				}
				if (statussyncs.equals(RemoteObject.SyncStatus.TEMP)) {
					thiscompontputremote.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.TEMP);
				}

				thiscompontputremote.setIsDeleted(thiscompont.getIsDeleted());

				thiscompontputremote.setFkAuditItemId(thiscompont.getFkAuditItemId());

				thiscompontputremote.setMediaId(thiscompont.getMediaId());

				thiscompontputremote.setContentType(thiscompont.getContentType());

				thiscompontputremote.setContent(thiscompont.getContent());
				thiscompontputremote.setIsDestroy(thiscompont.isDestroy());
				thiscompontputremote.setmIsOnluNameUpdate(thiscompont.getmIsOnluNameUpdate());
				thiscompontputremote.setFileContainer(thiscompont.getFileContainer());
				thiscompontputremote.setFileType(thiscompont.getFileType());
				thiscompontputremote.setUrl(thiscompont.getUrl());
				thiscompontputremote.setName(thiscompont.getName());

				// There is no null guard on the constructor objects here, unlike the corrective
				// action variant; the put object carries the file name and the container carries
				// the original name.
				updateMediaRestAdapter.updateMedia(mFacility.getFacilityId(), mAudit.getAuditId(), mAuditItem.getAuditItemId(), thiscompont.getMediaId(), new MediaRequestPutContainer(thiscompontputremote, name_tag));

				// This is reached only when the request succeeds, so after a failure the caller's
				// object keeps the file name and its content.
				thiscompont.setName(name_tag);

				thiscompont.setContent(null);
				return thiscompont;

			} catch (RetrofitError error) {
				// The body ends in return null, so it runs once: it logs the error, parses a 422
				// body and returns null.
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
