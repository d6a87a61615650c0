/*
 * Holds one shared RemoteTemplate for the process. getInstance lazily creates the sole holder, and
 * the template set through it is what later getters return.
 */
package com.belmenix.audit.singleton;

import com.belmenix.audit.models.remote.RemoteTemplate;

public class TemplateSingleton {
    private static TemplateSingleton INSTANCE = null;
    private RemoteTemplate mRemoteTemplate;

    private TemplateSingleton() {
        // Constructor hidden because of singleton
    }

    public static TemplateSingleton getInstance() {
        if (INSTANCE == null) {
            synchronized (TemplateSingleton.class) {
                // The second null check under the class lock means threads racing past the first
                // check build only one instance.
                if (INSTANCE == null) {
                    INSTANCE = new TemplateSingleton();
                }
            }
        }
        return INSTANCE;
    }

    public RemoteTemplate getmRemoteTemplate() {
        // Returns null until setmRemoteTemplate has been called.
        return mRemoteTemplate;
    }

    public void setmRemoteTemplate(RemoteTemplate mRemoteTemplate) {
        this.mRemoteTemplate = mRemoteTemplate;
    }
}
