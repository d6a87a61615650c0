/*
 * Each static method takes the factory as its first argument and forwards the alias unchanged to
 * the factory's matching _2 method, returning its key and letting its ClientException propagate.
 */
package app.security.keys;

import com.microsoft.identity.common.internal.platform.AsymmetricKey;
import com.microsoft.identity.common.internal.platform.AsymmetricRsaKeyFactory;
import com.microsoft.identity.common.java.exception.ClientException;

/**
 * Default method bodies of AsymmetricRsaKeyFactory.
 */
public final class AsymmetricKeyDefaults {

    public static AsymmetricKey $default$generateAsymmetricKey(
            AsymmetricRsaKeyFactory asymmetricRsaKeyFactory,
            String alias) throws ClientException {
        return asymmetricRsaKeyFactory.generateAsymmetricKey_2(alias);
    }

    public static AsymmetricKey $default$loadAsymmetricKey(
            AsymmetricRsaKeyFactory asymmetricRsaKeyFactory,
            String alias) throws ClientException {
        // Loading works the same way through loadAsymmetricKey_2.
        return asymmetricRsaKeyFactory.loadAsymmetricKey_2(alias);
    }
}
