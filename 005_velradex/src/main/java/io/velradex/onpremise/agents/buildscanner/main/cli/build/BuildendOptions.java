/*
 * Defines the build-end mode's command line: the shared build options, the mode flag from
 * ExecMode.BUILDEND, and the argument-less flags "ok" and "failed". The constructor runs
 * initOptions, which fills the base fields and then calls initOtherOptions here. getOptions
 * appends the three flags to the base set.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=true)
public class BuildendOptions extends BaseBuildModeOptions {

    private Option buildend;
    private Option buildok;
    private Option buildfailed;
        
    public BuildendOptions() {
        initOptions();
    }

    @Override
    public Options getOptions() {
        Options options = super.getOptions();

        options.addOption(buildend);
        options.addOption(buildok);
        options.addOption(buildfailed);

        return options;
    }

    @Override
    protected void initOtherOptions() {
        buildend = ModesOptions.ExecMode.BUILDEND.createOption();
        // Neither "ok" nor "failed" takes an argument, so only their presence on the command line
        // carries meaning.
        buildok = Option.builder("ok")
                .desc("Indicates build success")
                .build();
        buildfailed = Option.builder("failed")
                .desc("Indicates build failure")
                .build();

    }
}
