package app.audit.query;

public final class TemplateViewModelFactory implements d.o.x.b {

    private final long localTemplateId;

    public TemplateViewModelFactory(long localTemplateId) {
        this.localTemplateId = localTemplateId;
    }

    @Override
    public <T extends d.o.w> T a(Class<T> cls) {
        i.r.c.j_2.e(cls, "modelClass");
        return (T) new TemplateViewModel(this.localTemplateId);
    }
}
