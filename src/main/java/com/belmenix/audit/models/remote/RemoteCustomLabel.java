/*
 * Holds six free-text label strings under Gson names and passes them through a Parcel.
 * writeToParcel writes the strings in this order: findings, requirement, additional information,
 * details, corrective action, effectiveness assessment. The Parcel constructor reads them back in
 * that same order through the six-argument constructor, so all three must stay aligned. A null
 * string comes back from the parcel as an empty string.
 */
package com.belmenix.audit.models.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RemoteCustomLabel implements Parcelable {
    /**
     * The nested class has a private constructor, so this field holds its only instance.
     */
    public static final CREATOR CREATOR = new CREATOR();
    @Expose
    @SerializedName("additional_info")
    private String additionalInformation;
    @Expose
    @SerializedName("corrective_action")
    private String correctiveAction;
    @Expose
    @SerializedName("details")
    private String details;
    @Expose
    @SerializedName("effectiveness_assessment")
    private String effectivenessAssessment;
    @Expose
    @SerializedName("findings")
    private String findings;
    @Expose
    @SerializedName("requirement")
    private String requirement;

    public static final class CREATOR implements Parcelable.Creator<RemoteCustomLabel> {
        private CREATOR() {
        }

        @Override
        public RemoteCustomLabel createFromParcel(Parcel parcel) {
            return new RemoteCustomLabel(parcel);
        }

        @Override
        public RemoteCustomLabel[] newArray(int size) {
            return new RemoteCustomLabel[size];
        }
    }

    /**
     * Parameter order matches the parcel order, so the Parcel constructor can pass its reads
     * straight through.
     */
    public RemoteCustomLabel(String findings, String requirement, String additionalInformation, String details, String correctiveAction, String effectivenessAssessment) {
        this.findings = findings;
        this.requirement = requirement;
        this.additionalInformation = additionalInformation;
        this.details = details;
        this.correctiveAction = correctiveAction;
        this.effectivenessAssessment = effectivenessAssessment;
    }

    public final String getFindings() {
        return this.findings;
    }

    public final void setFindings(String str) {
        this.findings = str;
    }

    public final String getRequirement() {
        return this.requirement;
    }

    public final void setRequirement(String str) {
        this.requirement = str;
    }

    public final String getAdditionalInformation() {
        return this.additionalInformation;
    }

    public final void setAdditionalInformation(String str) {
        this.additionalInformation = str;
    }

    public final String getDetails() {
        return this.details;
    }

    public final void setDetails(String str) {
        this.details = str;
    }

    public final String getCorrectiveAction() {
        return this.correctiveAction;
    }

    public final void setCorrectiveAction(String str) {
        this.correctiveAction = str;
    }

    public final String getEffectivenessAssessment() {
        return this.effectivenessAssessment;
    }

    public final void setEffectivenessAssessment(String str) {
        this.effectivenessAssessment = str;
    }

    public RemoteCustomLabel(Parcel parcel) {
        // Java evaluates arguments from left to right, so the six reads run in parameter order,
        // which matches the write order.
        this(readNonNullString(parcel), readNonNullString(parcel), readNonNullString(parcel), readNonNullString(parcel), readNonNullString(parcel), readNonNullString(parcel));
    }

    /**
     * Turns a null read into an empty string, so a label written as null comes back as "".
     */
    private static String readNonNullString(Parcel parcel) {
        String it = parcel.readString();
        return it != null ? it : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls may be written here; the reading side turns them into empty strings.
        dest.writeString(this.findings);
        dest.writeString(this.requirement);
        dest.writeString(this.additionalInformation);
        dest.writeString(this.details);
        dest.writeString(this.correctiveAction);
        dest.writeString(this.effectivenessAssessment);
    }
}
