/*
 * Defines the command-line options shared by the build modes: token and tokenfile, buildsessionid
 * and buildsessionidfile, and proxy. Subclass constructors call initOptions, which creates these
 * five options and then calls initOtherOptions so each subclass can create its own. getOptions
 * collects the fields into a new Options set, and subclasses extend it through super.getOptions().
 * The fields stay null until initOptions has run.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public abstract class BaseBuildModeOptions {

    private Option token;
    private Option tokenFile;
    private Option buildSessionId;
    private Option buildSessionIdFile;
    private Option proxy;

    /**
     * Builds a fresh Options on every call, so a caller that changes the returned set does not
     * affect later calls.
     */
    public Options getOptions() {
        Options options = new Options();

        options.addOption(token);
        options.addOption(tokenFile);
        options.addOption(buildSessionId);
        options.addOption(buildSessionIdFile);
        options.addOption(proxy);

        return options;
    }

    /**
     * Unlike the subclass constructors, this one does not call initOptions, so every option field
     * stays null after it runs.
     */
    public BaseBuildModeOptions(ModesOptions.ExecMode execMode) {
        // the exec mode is not used here
    }

    protected void initOptions() {

        token = Option.builder("token")
                .desc("Token (mandatory. Can also be provided by 'tokenfile' argument). Case-sensitive.")
                .hasArg()
                .build();
        tokenFile = Option.builder("tokenfile")
                .desc("A path to a file where the program can find the token. Case-sensitive.")
                .hasArg()
                .build();

        buildSessionId = Option.builder("buildsessionid")
                .desc("Provide build session id manually, case-sensitive.")
                .hasArg()
                .build();

        buildSessionIdFile = Option.builder("buildsessionidfile")
                .desc("Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).")
                .hasArg()
                .build();

        proxy = Option.builder("proxy")
                .desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333')")
                .hasArg()
                .build();

        // calling the initialization method of options defined in derived classes
        initOtherOptions();

    }

    /**
     * Runs at the end of initOptions, after the five shared options exist. Each implementation
     * assigns its own option fields here.
     */
    protected abstract void initOtherOptions();
}
