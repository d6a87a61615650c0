package app.broker.pop;

import com.microsoft.identity.common.java.crypto.IDevicePopManager;
import com.microsoft.identity.common.java.exception.ClientException;
import com.microsoft.identity.common.java.interfaces.IPopManagerSupplier;

import lombok.NonNull;

/**
 * Default method body of IPopManagerSupplier.
 */
public final class PopManagerDefaults {

    /**
     * Returns the supplier's device PoP manager, requested with a null argument.
     *
     * @param popManagerSupplier an instance of the supplier interface
     * @return the device PoP manager
     * @throws ClientException if the supplier fails
     */
    @NonNull
    public static IDevicePopManager $default$getDefaultDevicePopManager(
            final IPopManagerSupplier popManagerSupplier) throws ClientException {
        // The default manager is the one the supplier returns for a null argument; any
        // ClientException it throws reaches the caller unchanged.
        return popManagerSupplier.getDevicePopManager(null);
    }
}
