package io.velradex.onpremise.agents.buildscanner.integbuild.component;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The components given on the command line: build session ids, or a json file of components.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ComponentArguments {
    private List<String> values;
    private String fileName;

    public ComponentArguments(String fileName) {
        this.fileName = fileName;
    }

    public boolean hasFileInput() {
        // Only checks that a name was given; the file itself is read later.
        return StringUtils.isNotEmpty(fileName);
    }

    public boolean hasValuesInput() {
        // A list of blank values still counts as input; ComponentsInputHandler drops the blank
        // ones.
        return values != null && !values.isEmpty();
    }
}
