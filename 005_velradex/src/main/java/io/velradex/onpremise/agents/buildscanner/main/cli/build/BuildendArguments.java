package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Arguments of the build-end mode: the build session and whether the build succeeded.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class BuildendArguments extends BaseBuildModeArguments {

    /**
     * True when the build ended successfully; the build session and the mode are held by
     * BaseBuildModeArguments.
     */
    private boolean buildSuccess;

    public BuildendArguments(ModesOptions.ExecMode execMode, BuildGeneralAttributes buildAttributes, boolean buildSuccess) {
        super(execMode, buildAttributes);
        this.buildSuccess = buildSuccess;
    }
}
