/*
 * Holds the four template groups produced by the templates loader, with value equality and hashing
 * over all four lists. The fields are final, but the lists are stored as passed, not copied.
 */
package app.audit.query;

import com.belmenix.audit.models.remote.RemoteTemplate;

import app.support.AppUtils;

import java.util.List;

public final class CategorizedTemplates {

    private final List<RemoteTemplate> companyTemplates;

    private final List<RemoteTemplate> downloadedTemplates;

    private final List<RemoteTemplate> purchasedTemplates;

    private final List<RemoteTemplate> publicTemplates;

    /**
     * Every list must be non-null, or the Kotlin null check throws before any field is set. A
     * caller that later changes one of the passed lists changes this object too.
     */
    public CategorizedTemplates(List<? extends RemoteTemplate> companyTemplates,
    List<? extends RemoteTemplate> downloadedTemplates, List<? extends RemoteTemplate>
                                        purchasedTemplates, List<? extends RemoteTemplate>
                                        publicTemplates) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(companyTemplates, "companyTemplates");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object) downloadedTemplates, "downloadedTemplates");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object) purchasedTemplates, "purchasedTemplates");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object) publicTemplates, "publicTemplates");
        // The raw cast turns List<? extends RemoteTemplate> into List<RemoteTemplate>, so the
        // getters can return the stored lists directly.
        this.companyTemplates = (List) companyTemplates;
        this.downloadedTemplates = (List) downloadedTemplates;
        this.purchasedTemplates = (List) purchasedTemplates;
        this.publicTemplates = (List) publicTemplates;
    }

    public final List<RemoteTemplate> getCompanyTemplates() {
        return companyTemplates;
    }

    public final List<RemoteTemplate> getDownloadedTemplates() {
        return downloadedTemplates;
    }

    public final List<RemoteTemplate> getPublicTemplates() {
        return publicTemplates;
    }

    public final List<RemoteTemplate> getPurchasedTemplates() {
        return purchasedTemplates;
    }

    /**
     * Equal when all four lists are pairwise equal under List.equals, that is element by element
     * in order.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CategorizedTemplates)) {
            return false;
        }
        CategorizedTemplates categorizedTemplatesVar = (CategorizedTemplates) object;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.companyTemplates, categorizedTemplatesVar.companyTemplates)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.downloadedTemplates, categorizedTemplatesVar.downloadedTemplates)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.purchasedTemplates, categorizedTemplatesVar.purchasedTemplates)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.publicTemplates, categorizedTemplatesVar.publicTemplates);
    }

    /**
     * Folds the four list hashes with factor 31; if each list hashed to 1, the result would be
     * ((1*31+1)*31+1)*31+1 = 30784.
     */
    @Override
    public int hashCode() {
        int hashCode = ((((this.companyTemplates.hashCode() * 31) + this.downloadedTemplates
                .hashCode()) * 31) + this.purchasedTemplates.hashCode()) * 31;
        return hashCode + this.publicTemplates.hashCode();
    }

    /**
     * Lists appear in constructor order, each printed through its own toString.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = AppUtils.newBuilderWith("CategorizedTemplates(companyTemplates=");
        stringBuilder.append(this.companyTemplates);
        stringBuilder.append(", downloadedTemplates=");
        stringBuilder.append(this.downloadedTemplates);
        stringBuilder.append(", purchasedTemplates=");
        stringBuilder.append(this.purchasedTemplates);
        stringBuilder.append(", publicTemplates=");
        stringBuilder.append(this.publicTemplates);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
