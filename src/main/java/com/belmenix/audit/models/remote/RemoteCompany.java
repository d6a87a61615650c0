/*
 * Describes a company as the server sends it: its id, the days left in a trial, and a modules JSON
 * object whose flags decide whether the audit and legislation modules are available. It builds on
 * RemoteObject, adding company fields to that class's parcel data and database columns, and
 * reports the company id as its only identifier. writeToParcel and readFromParcel append the id
 * and the trial days after the superclass data, each behind an int presence flag, so the two
 * methods must keep the same order.
 */
package com.belmenix.audit.models.remote;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

public class RemoteCompany extends RemoteObject implements Parcelable {

    @SerializedName("limits")
    @Expose
    private JsonObject limits;

    @SerializedName("modules")
    @Expose
    private JsonObject modules;

    @SerializedName("trial_days_left")
    @Expose
    private Integer mTrialDaysLeft;

    /** all possible distinct field identifiers **/
    public static final String[] IDENTIFIERS = { "company_companyId" };

    @SerializedName("id")
    @Expose
    private Long mCompanyId;

    /**
     * Constructor that takes parcel
     */
    public RemoteCompany(Parcel in) {
        super(in);
    }

    /**
     * Parcelable Creator
     */
    public static Parcelable.Creator<RemoteCompany> CREATOR = new Parcelable.Creator<RemoteCompany>() {
        public RemoteCompany createFromParcel(Parcel in) {
            return new RemoteCompany(in);
        }

        public RemoteCompany[] newArray(int size) {
            return new RemoteCompany[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getCompanyId() {
        return mCompanyId;
    }

    /**
     * @return A LinkedHashMap of the IDENTIFIERS and their String values.
     */
    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> identifiers = new LinkedHashMap<String, String>();
        // String concatenation turns the id into text, so an id of 42 becomes "42" and a missing
        // id becomes the text "null".
        identifiers.put(IDENTIFIERS[0], "" + getCompanyId());

        return identifiers;
    }

    public JsonObject getModules() {
        return modules;
    }

    /**
     * @return the number of trial days left
     */
    public Integer getTrialDaysLeft() {
        return this.mTrialDaysLeft;
    }

    @Override
    public void populateContentValues(ContentValues contentValues) {
        contentValues.put("company_createdAt", getCreatedAt());
        contentValues.put("company_updatedAt", getUpdatedAt());

        // The enum's ordinal is stored, so reordering the sync status constants would change the
        // meaning of stored rows, and a missing status is stored as null.
        contentValues.put("company_syncStatus",
                getSyncStatus() != null ? getSyncStatus().ordinal() : null);

        contentValues.put("company_isDeleted", getIsDeleted());
        contentValues.put("company_companyId", getCompanyId());
        contentValues.put("company_trialDaysLeft", getTrialDaysLeft());
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads the presence flag written by writeToParcel: 1 means a long id follows, and any
        // other value means nothing follows, so the id is left as it is.
        int notNull = in.readInt();
        if (notNull == 1) {
            setCompanyId(in.readLong());
        }

        notNull = in.readInt();
        if (notNull == 1) {
            setTrialDaysLeft(in.readInt());
        }

    }

    public void setCompanyId(Long companyId) {
        this.mCompanyId = companyId;
    }

    public void setModules(JsonObject modules) {
        this.modules = modules;
    }

    /**
     * Sets the number of trial days left
     */
    public void setTrialDaysLeft(Integer daysLeft) {
        this.mTrialDaysLeft = daysLeft;
    }

    public boolean supportsAuditModule() {
        JsonObject modules = getModules();
        // The result is true only when modules exist, contain enabled_ehs_audit and that entry
        // reads as true. For example, {"enabled_ehs_audit": false} gives false, and so does a
        // missing key.
        return !(modules == null || !modules.has("enabled_ehs_audit")) && modules.get(
                "enabled_ehs_audit").getAsBoolean();
    }

    public boolean supportsLegislationModule() {
        JsonObject modules = getModules();
        return !(modules == null || !modules.has("enabled_ehs_tracker"))
                && modules.get("enabled_ehs_tracker").getAsBoolean();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag comes first and the value second, matching readFromParcel, and the trial days
        // follow the same pattern as an int.
        dest.writeInt(getCompanyId() != null ? 1 : 0);
        if (getCompanyId() != null) {
            dest.writeLong(getCompanyId());
        }
        dest.writeInt(getTrialDaysLeft() != null ? 1 : 0);
        if(getTrialDaysLeft() != null) {
            dest.writeInt(getTrialDaysLeft());

        }
    }

}
