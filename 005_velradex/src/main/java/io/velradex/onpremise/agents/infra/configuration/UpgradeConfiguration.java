/*
 * Mutable bean of upgrade settings: credentials, app, environment, branch, server, proxy, file
 * storage and an upgrade flag. Lombok generates accessors, equals, hashCode and an all-fields
 * constructor. The nine-argument constructor passes null for the override path, and the
 * no-argument one only seeds fileStorage.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class UpgradeConfiguration {

    private static final Logger LOGGER = LogFactory.getLogger(UpgradeConfiguration.class);

    /**
     * Fallback file storage when java.io.tmpdir is not set
     */
    public static final String FILES_STORAGE_TMP = "/tmp";
    private String token;
    private String customerId;
    private String appName;
    private String environmentName;
    private String branchName;
    private String server;
    private String proxy;
    private String fileStorage;
    private boolean enableUpgrade;
    /** A test listener jar to use instead of the recommended one (the Maven plugin's upgrader). */
    private String overrideTestListenerPath;

    /**
     * Only fileStorage gets a default; every other field starts null or false.
     */
    public UpgradeConfiguration() {
        fileStorage = resolveDefaultFileStorage();
    }

    public UpgradeConfiguration(String token, String customerId, String appName, String environmentName, String branchName,
                                String server, String proxy, String fileStorage, boolean enableUpgrade) {
        this(token, customerId, appName, environmentName, branchName, server, proxy, fileStorage, enableUpgrade, null);
    }

    /**
     * Shows the token only as its length, so a 36-character token prints as token(size=36);
     * overrideTestListenerPath is left out.
     */
    @Override
    public String toString() {
        return String.format("UpgradeConfiguration [token%s, customerId=%s, appName=%s, environmentName=%s, branchName=%s, server=%s, proxy=%s, filesStorage=%s, enableUpgrade=%s]",
                token != null? "(size=" + token.length()+ ")" : "=null",
                customerId, appName, environmentName, branchName, server, proxy, fileStorage, enableUpgrade);
    }

    public static String resolveDefaultFileStorage() {
        String sysProperty = System.getProperty("java.io.tmpdir");
        LOGGER.debug("System property {}={}", "java.io.tmpdir", sysProperty);
        // Returns java.io.tmpdir when set, otherwise falls back to /tmp.
        return sysProperty != null ? sysProperty : FILES_STORAGE_TMP;
    }
}
