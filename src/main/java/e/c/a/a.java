package e.c.a;

import android.content.Context;

import app.core.GlideRequestManager;
import e.c.a.n.l_2;
import e.c.a.n.m_2;

public final class a implements l_2.b {
    @Override
    public i_2 a(final c_2 glideContext, final e.c.a.n.h_2 cacheKey, final m_2 resourceHolder, final Context context) {

        return new GlideRequestManager(glideContext, cacheKey, resourceHolder, context);
    }
}
