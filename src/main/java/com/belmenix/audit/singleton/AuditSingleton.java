/*
 * Holds one shared RemoteAudit for the process. getInstance lazily creates the sole holder, and
 * callers pass the audit between them by setting it and reading it back.
 */
package com.belmenix.audit.singleton;

import com.belmenix.audit.models.remote.RemoteAudit;

public class AuditSingleton {
    private static AuditSingleton INSTANCE = null;
    private RemoteAudit mRemoteAudit;

    private AuditSingleton() {
        // Constructor hidden because of singleton
    }

    public static AuditSingleton getInstance() {
        if (INSTANCE == null) {
            synchronized (AuditSingleton.class) {
                // Rechecked under the lock so that two threads which both saw null construct only
                // one instance.
                if (INSTANCE == null) {
                    INSTANCE = new AuditSingleton();
                }
            }
        }
        return INSTANCE;
    }

    public RemoteAudit getmRemoteAudit() {
        return mRemoteAudit;
    }

    public void setmRemoteAudit(RemoteAudit mRemoteAudit) {
        this.mRemoteAudit = mRemoteAudit;
    }
}
