/*
 * Holds parsed arguments for the component modes. The exec mode and general build attributes go to
 * BaseBuildModeArguments, while the component ids and component file are wrapped in a
 * ComponentArguments object.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ComponentModeArguments extends BaseBuildModeArguments {

    private ComponentArguments componentArguments;

    public ComponentModeArguments(ModesOptions.ExecMode mode, BuildGeneralAttributes buildAttributes, List<String> componentIds, String componentFile) {
        super(mode, buildAttributes);
        this.componentArguments = new ComponentArguments(componentIds, componentFile);

    }

    public List<String> getValues() { return componentArguments.getValues();}

    public String getFileName() { return componentArguments.getFileName();}

}
