/*
 * Creates TemplateViewModel with its required local template id, which a no-argument factory could
 * not pass.
 */
package app.audit.query;

public final class TemplateViewModelFactory implements androidx.lifecycle.ViewModelProvider.Factory {

    private final long localTemplateId;

    public TemplateViewModelFactory(long localTemplateId) {
        this.localTemplateId = localTemplateId;
    }

    @Override
    public <T extends androidx.lifecycle.ViewModel> T create(Class<T> cls) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cls, "modelClass");
        return (T) new TemplateViewModel(this.localTemplateId);
    }
}
