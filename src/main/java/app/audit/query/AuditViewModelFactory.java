/*
 * Hands the audit id to AuditGroupsViewModel, whose only constructor needs it, when a
 * ViewModelProvider asks for a view model.
 */
package app.audit.query;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

/* Enables passing `localAuditId` to the view model class. */
public final class AuditViewModelFactory implements ViewModelProvider.Factory {

    private final long localAuditId;

    public AuditViewModelFactory(long localAuditId) {
        this.localAuditId = localAuditId;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // Builds AuditGroupsViewModel whatever class is asked for; requesting another type fails
        // with a ClassCastException where the result is used.
        return (T) new AuditGroupsViewModel(localAuditId);
    }

}
