package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The customer's method exclusion rules, read from the custom filter file (JSON): groups of class
 * names with the methods to include and to exclude, each as exact names ("save(int)") or regular
 * expressions.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomMethodExcludeRules {

    /**
     * Starts empty, but a JSON "groups": null sets it to null. isEmpty treats that as no rules
     * too.
     */
    private List<GroupRules> groups = new ArrayList<>();

    @JsonIgnore
    public boolean isEmpty() {
        return groups == null || groups.isEmpty();
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GroupRules {
        private List<String> classNames;
        private List<String> includesExact;
        private List<String> includesRegex;
        private List<String> excludesExact;
        private List<String> excludesRegex;

        public boolean hasClassNames() {
            // A group without class names has no classes to apply to. A null list and an empty
            // list count alike.
            return classNames != null && !classNames.isEmpty();
        }
    }
}
