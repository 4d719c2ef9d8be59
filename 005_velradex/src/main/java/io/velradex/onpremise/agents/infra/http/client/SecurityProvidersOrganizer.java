package io.velradex.onpremise.agents.infra.http.client;

import java.security.Provider;
import java.security.Security;

/**
 * Moves the JDK's SunEC provider to the top of the security providers for a request that failed
 * in another provider (such as BouncyCastle, loaded by the customer's build), and puts it back at
 * its place afterwards.
 */
public class SecurityProvidersOrganizer {

    private static final String SUN_EC = "SunEC";

    private int originalPosition = -1;

    public synchronized void moveSunECProviderOnTop() {
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (SUN_EC.equals(providers[i].getName())) {
                // Already first: nothing is recorded and restoreOriginalOrder does nothing.
                if (i == 0) {
                    return;
                }
                if (originalPosition < 0) {
                    // insertProviderAt counts from 1, so index i is position i + 1. Only the first
                    // move records it, so repeated moves restore to the first place.
                    originalPosition = i + 1;
                }
                // insertProviderAt ignores a provider already installed, so it is removed first.
                Security.removeProvider(SUN_EC);
                Security.insertProviderAt(providers[i], 1);
                return;
            }
        }
    }

    public synchronized void restoreOriginalOrder() {
        if (originalPosition < 0) {
            return;
        }
        Provider sunEC = Security.getProvider(SUN_EC);
        // If SunEC was removed meanwhile, nothing is put back, but the saved position is still
        // cleared.
        if (sunEC != null) {
            Security.removeProvider(SUN_EC);
            Security.insertProviderAt(sunEC, originalPosition);
        }
        originalPosition = -1;
    }
}
