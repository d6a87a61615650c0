package com.belmenix.audit.models.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body holding a media item's content, its content type and its name, under the keys
 * "content", "content_type" and "name". It has no behaviour beyond plain accessors.
 */
public class RemotePutMedia {

	@Expose
	@SerializedName("content")
	private String mContent;

	@Expose
	@SerializedName("content_type")
	private String mContentType;

	@Expose
	@SerializedName("name")
	private String mName;

	public RemotePutMedia() {
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return mContent;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return mContentType;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param mContent
	 *            the content to set
	 */
	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	/**
	 * @param mContentType
	 *            the contentType to set
	 */
	public void setContentType(String mContentType) {
		this.mContentType = mContentType;
	}

	/**
	 * @param mName
	 *            the name to set
	 */
	public void setName(String mName) {
		this.mName = mName;
	}

}
