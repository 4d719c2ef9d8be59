/*
 * Holds the arguments shared by the build modes: the chosen mode plus a nested
 * BuildGeneralAttributes with token, token file, build session id, session id file and proxy.
 * Accessors for those five values are written by hand and forward to the nested object, so the
 * outer class offers them as if they were its own fields. Lombok generates the remaining
 * accessors, constructors and toString.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@Data
@AllArgsConstructor
@NoArgsConstructor
public class BaseBuildModeArguments implements ExecModeArguments {
    private ModesOptions.ExecMode execMode;
    /**
     * Starts as an empty attributes object, so after the no-arg constructor the forwarding
     * accessors below have something to call instead of a null field.
     */
    private BuildGeneralAttributes buildAttributes = new BuildGeneralAttributes();

    /**
     * Plain Lombok data holder; every field starts null until set.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class BuildGeneralAttributes {
        private String token;
        private String tokenFile;
        private String buildSessionId;
        private String buildSessionIdFile;
        private String proxy;
    }

    /**
     * Token and token file go through the same forwarding as the other attributes, and are also
     * part of ExecModeArguments.
     */
    @Override
    public String getToken() {
        return buildAttributes.getToken();
    }

    @Override
    public void setToken(String value) {
        buildAttributes.setToken(value);
    }

    @Override
    public String getTokenFile() {
        return buildAttributes.getTokenFile();
    }

    @Override
    public void setTokenFile(String value) {
        buildAttributes.setTokenFile(value);
    }

    public String getBuildSessionId() {
        return buildAttributes.getBuildSessionId();
    }

    public void setBuildSessionId(String value) {
        buildAttributes.setBuildSessionId(value);
    }

    public String getBuildSessionIdFile() {
        return buildAttributes.getBuildSessionIdFile();
    }

    public void setBuildSessionIdFile(String value) {
        buildAttributes.setBuildSessionIdFile(value);
    }

    public String getProxy() {
        return buildAttributes.getProxy();
    }

    public void setProxy(String value) {
        buildAttributes.setProxy(value);
    }

    /**
     * Of all the shared attributes, only the proxy is copied into the upgrade configuration.
     */
    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
        cfg.setProxy(getProxy());
    }

    /**
     * Build modes report false here whatever the command line contains.
     */
    @Override
    public boolean isEnableNoneZeroErrorCode() {
        return false;
    }
}
