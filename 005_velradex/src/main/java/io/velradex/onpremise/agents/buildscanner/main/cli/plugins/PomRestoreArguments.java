package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Arguments of the pom restore mode: the workspace whose pom files get their backups back. The
 * pom modes run without a token.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PomRestoreArguments implements ExecModeArguments {
    private boolean recursive;
    private ModesOptions.ExecMode execMode;
    private String workspacePath;
    private boolean enableNoneZeroErrorCode;

    /**
     * The pom modes take no token: the getters give null and the setters drop what they get.
     */
    @Override
    public String getToken() {
        return null;
    }

    @Override
    public void setToken(String token) {
    }

    @Override
    public String getTokenFile() {
        return null;
    }

    @Override
    public void setTokenFile(String tokenFile) {
    }

    /**
     * Nothing is copied to the upgrade configuration in the pom modes.
     */
    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
    }
}
