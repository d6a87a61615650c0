package app.audit.query;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.lifecycle.LiveData;

import app.util.QueryLiveData;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.providers.NMKContentProvider;

import d.c.a.c.a;

public final class AuditDetailViewModel extends d.o.w {

    private final ContentResolver resolver = NMKApplication.getAppContentResolver();

    private final d.o.p_2<Long> _auditId = new d.o.p_2<>();
    private final LiveData<RemoteAudit> audit;

    public AuditDetailViewModel() {
        LiveData<RemoteAudit> data = d.o.v.a(this._auditId, new a() {
            @Override
            public Object apply(Object o) {
                Long l = (Long) o;
                ContentResolver contentResolver = AuditDetailViewModel.this.resolver;
                i.r.c.j_2.d(contentResolver, "resolver");
                i.r.c.j_2.d(l, "it");
                long longValue = (long) l;
                Uri uri = NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI;
                i.r.c.j_2.d(uri, "FACILITY_AUDIT_USER_URI");
                return new QueryLiveData<>(contentResolver, uri, null, new AuditDetailQuery(contentResolver, longValue), 4);
            }
        });
        i.r.c.j_2.d(data, "Transformations.switchMap(this) { transform(it) }");
        this.audit = data;
    }

    public final LiveData<RemoteAudit> getAudit() {
        return this.audit;
    }

    public final void setAuditId(Long l) {
        if (!i.r.c.j_2.a(this._auditId.e(), l)) {
            this._auditId.m(l);
        }
    }
}
