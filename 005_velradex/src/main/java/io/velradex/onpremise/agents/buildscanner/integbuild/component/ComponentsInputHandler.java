/*
 * Gathers components from two sources in order: first the non-blank build session ids given as
 * values, trimmed, then a list that Jackson reads from the json file. It then checks that each
 * component has a build session id or all of application, branch and build, and that at least one
 * component exists. processAndValidate fills the list that getComponents returns, so it must run
 * first; a second call appends the same components again.
 */
package io.velradex.onpremise.agents.buildscanner.integbuild.component;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Reads the components from the arguments (the build session ids, then the json file's entries)
 * and checks them: each names a build session id, or an application, branch and build.
 */
public class ComponentsInputHandler {

    private final ComponentArguments arguments;
    /**
     * When false, having neither input is valid and yields an empty result with no components.
     */
    private final boolean inputRequired;

    @Getter
    private final List<Component> components = new ArrayList<>();

    public ComponentsInputHandler(ComponentArguments arguments, boolean inputRequired) {
        this.arguments = arguments;
        this.inputRequired = inputRequired;
    }

    public ValidationResult processAndValidate() {
        ValidationResult result = new ValidationResult();
        if (!arguments.hasValuesInput() && !arguments.hasFileInput()) {
            if (inputRequired) {
                result.addError("component build session ids ('componentids') or a component file ('componentfile') are required");
            }
            // Returning here keeps the later 'no component was given' error from firing when input
            // is optional.
            return result;
        }

        if (arguments.hasValuesInput()) {
            for (String value : arguments.getValues()) {
                // Blank entries, e.g. the middle one of 'a,,b', are dropped, and the stored id is
                // the trimmed value.
                if (StringUtils.isNotEmpty(value.trim())) {
                    components.add(new Component(value.trim()));
                }
            }
        }
        if (arguments.hasFileInput()) {
            try {
                // The TypeReference keeps the element type at runtime, so Jackson builds Component
                // objects rather than maps.
                List<Component> fromFile = new ObjectMapper().readValue(new File(arguments.getFileName()), new TypeReference<List<Component>>() {});
                components.addAll(fromFile);
            } catch (Exception e) {
                // Any read or parse error ends validation at once with this single error, and
                // components taken from the values stay in the list.
                return result.addError("failed to read the component file '" + arguments.getFileName() + "': " + e.getMessage());
            }
        }

        for (Component component : components) {
            // A component named this way needs all three fields non-empty; otherwise a build
            // session id alone is enough.
            boolean named = StringUtils.isNotEmpty(component.getAppName()) && StringUtils.isNotEmpty(component.getBranch())
                    && StringUtils.isNotEmpty(component.getBuild());
            if (StringUtils.isNullOrEmpty(component.getBuildSessionId()) && !named) {
                result.addError("component " + component + " needs a build session id, or an application, branch and build");
            }
        }
        // Reached when input was given but yielded nothing, e.g. only blank ids or an empty json
        // array.
        if (components.isEmpty()) {
            result.addError("no component was given");
        }
        return result;
    }
}
