/*
 * Decides whether a broker token request came from the broker itself: true only when the request
 * type is BROKER_RT_REQUEST or RESOLVE_INTERRUPT, false for every other type.
 */
package app.broker.request;

import com.microsoft.identity.common.java.commands.parameters.IBrokerTokenCommandParameters;
import com.microsoft.identity.common.java.request.BrokerRequestType;

/**
 * Default method body of IBrokerTokenCommandParameters.
 */
public final class BrokerRequestDefaults {

    public static boolean $default$isRequestFromBroker(final IBrokerTokenCommandParameters parameters) {
        return parameters.getRequestType() == BrokerRequestType.BROKER_RT_REQUEST
                || parameters.getRequestType() == BrokerRequestType.RESOLVE_INTERRUPT;
    }
}
