package com.belmenix.audit.models.remote;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Adds an auth value to the base remote object. It defaults to Auth.ALL and is serialized under
 * the "auth" key.
 */
public abstract class RemoteObjectWithAuth extends RemoteObject {

	@Expose
	@SerializedName("auth")
	private Auth mAuth = Auth.ALL;

	public RemoteObjectWithAuth() {
		super();
	}

	public RemoteObjectWithAuth(Parcel in) {
		super(in);
	}

	public RemoteObjectWithAuth(Long id, final Auth auth, String createdAt, String updatedAt, SyncStatus syncStatus,
			Boolean isDeleted) {
		super(id, createdAt, updatedAt, syncStatus, isDeleted);
		this.mAuth = auth;
	}

	public Auth getAuth() {
		return mAuth;
	}

	@Override
	public void readFromParcel(Parcel in) {
		// First we have to get rest objects with super's instance
		super.readFromParcel(in);
		// Then we set any object from this class
		if (in.readInt() == 1) {
			// The flag written first says whether an int follows. When it is 0 the field keeps its
			// default Auth.ALL, so a null auth comes back as ALL.
			this.setAuth(new Auth(in.readInt()));
		}

	}

	public void setAuth(Auth auth) {
		this.mAuth = auth;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// First we have to write the rest objects with super's instance
		super.writeToParcel(dest, flags);
		// Then we write any object from this class
		dest.writeInt(getAuth() != null ? 1 : 0);
		// Reads must follow this exact order: superclass data, then the presence flag, then the
		// auth int.
		if (getAuth() != null) {
			dest.writeInt(getAuth().toInt());
		}

	}

}
