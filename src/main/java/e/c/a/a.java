/*
 * Glide factory that builds every request manager as a GlideRequestManager. It passes the Glide
 * instance, lifecycle, tree node and context straight through in the order received, so each
 * manager the retriever gets from this factory is of that type.
 */
package e.c.a;

import android.content.Context;

import app.core.GlideRequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public final class a implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(final Glide glideContext, final Lifecycle cacheKey, final RequestManagerTreeNode resourceHolder, final Context context) {

        return new GlideRequestManager(glideContext, cacheKey, resourceHolder, context);
    }
}
