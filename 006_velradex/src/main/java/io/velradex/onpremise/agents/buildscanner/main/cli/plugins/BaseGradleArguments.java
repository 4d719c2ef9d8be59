/*
 * Holds the execution mode, workspace path and non-zero error code flag for a Gradle run, set
 * through the Lombok all-arguments constructor or the generated setters and read through the
 * generated getters.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BaseGradleArguments implements ExecModeArguments {
    private ModesOptions.ExecMode execMode;
    private String workspacePath;
    private boolean enableNoneZeroErrorCode;

    /**
     * Leaves every field as it is, so mapping a configuration changes none of the values given to
     * the constructor.
     */
    @Override
    public void mapArguments(UpgradeConfiguration cfg) {

    }

    @Override
    public void setToken(String token) {

    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getTokenFile() {
        return null;
    }

    @Override
    public void setTokenFile(String tokenFile) {

    }
}
