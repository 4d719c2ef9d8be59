/*
 * Mutable settings holder for upgrade runs. Lombok's @Data supplies getters, setters, equals and
 * hashCode, and the hand-written toString takes the place of Lombok's.
 */
package io.velradex.onpremise.agents.infra.configuration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UpgradeConfiguration {

    private String token;
    private String customerId;
    private String appName;
    private String environmentName;
    private String branchName;
    private String server;
    private String proxy;
    private String filesStorage;
    /**
     * Starts as false when built through the no-argument constructor.
     */
    private boolean enableUpgrade;
    private String overrideTestListenerPath;


    @Override
    public String toString() {
        // Shows only the token's length, or "=null" when it is absent, so the token text never
        // appears; a 12-character token prints as token(size=12).
        return String.format("UpgradeConfiguration [" +
                        "token%s, customerId=%s, appName=%s, environmentName=%s, branchName=%s, server=%s, proxy=%s, filesStorage=%s, " +
                        "enableUpgrade=%s, overrideTestListenerPath=%s(in use by plugin)]",
                token != null ? "(size=" + token.length() + ")" : "=null",
                customerId, appName, environmentName, branchName, server, proxy, filesStorage,
                enableUpgrade, overrideTestListenerPath);
    }
}
