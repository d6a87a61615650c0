package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * All sync defaulters extend from
 * this class.
 */
public abstract class SyncDefaulter<T extends RemoteObject> {

    /** Apply your logic here for default value mappings */
    public abstract void applyDefaults(List<T> responses);

}
