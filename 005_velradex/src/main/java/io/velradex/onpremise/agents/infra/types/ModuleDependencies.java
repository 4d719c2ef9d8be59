package io.velradex.onpremise.agents.infra.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/** The modules of a multi-module build, each with the modules it depends on. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ModuleDependencies {
    /**
     * The no-arg constructor starts with an empty list, so a JSON without the field gives an empty
     * list; the all-args constructor keeps whatever it is given, null included.
     */
    private List<ModuleDependencyData> moduleDependencies = new ArrayList<>();

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ModuleDependencyData {
        private String moduleName;
        private List<String> dependencies = new ArrayList<>();
    }
}
