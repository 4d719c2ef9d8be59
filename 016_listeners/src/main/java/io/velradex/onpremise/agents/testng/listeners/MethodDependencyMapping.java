/*
 * Builds, for a list of TestNG methods, a map from each method's test id to the ids of the methods
 * that depend on it, and answers lookups against that map. addDependentMethodsMapping checks every
 * ordered pair of methods, linking them by an explicit method dependency or, failing that, by a
 * shared group. It then merges the result into a concurrent map, which getDependentMethods and
 * getMap read.
 */
package io.velradex.onpremise.agents.testng.listeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.testng.ITestNGMethod;
import org.testng.log4testng.Logger;

/**
 * Builds a mapping between methods to the methods that depend on them, either directly or through groups.
 */
public class MethodDependencyMapping {
    private static final Logger LOG = Logger.getLogger(MethodDependencyMapping.class);
    /**
     * Keyed by test id as built by TestNGMethodNameUtils.toTestId; each value holds direct
     * dependents only, not transitive ones.
     */
    private final Map<String, List<String>> methodToDependentNames = new ConcurrentHashMap<>();
    private static final List<String> EMPTY_LIST = new ArrayList<>();

    public List<String> getDependentMethods(String qualifiedMethodName) {
        List<String> dependents = methodToDependentNames.get(qualifiedMethodName);
        return dependents == null ? EMPTY_LIST : dependents;
    }

    public Map<String, List<String>> getMap() {
        return methodToDependentNames;
    }

    public void addDependentMethodsMapping(List<ITestNGMethod> testMethods) {
        HashMap<String, List<String>> mapping = new HashMap<>();
        for (ITestNGMethod keyMethod : testMethods) {
            String keyMethodQualifiedName = TestNGMethodNameUtils.toTestId(keyMethod);
            for (ITestNGMethod method : testMethods) {
                // A direct dependency takes precedence. For key pkg.A.setup and a method B whose
                // dependsOnMethods contains pkg.A.setup, B's id is added under pkg.A.setup and the
                // group check is skipped for this pair.
                if (Arrays.asList(method.getMethodsDependedUpon()).contains(keyMethodQualifiedName)) {
                    addToMapping(mapping,keyMethodQualifiedName, method);
                }
                else {
                    includeGroupDependencies(mapping,keyMethod, method);
                }
            }
        }
        if (!mapping.isEmpty()) {
            LOG.debug(String.format("Found TestNG test dependencies: %s", mapping));
        }
        // An entry with an existing key replaces the earlier list instead of merging with it.
        methodToDependentNames.putAll(mapping);
    }

    private void addToMapping(HashMap<String, List<String>> mapping, String key,ITestNGMethod method) {
        if (mapping.get(key) == null) {
            List<String> dependentMethodSingleton = new ArrayList<>();
            dependentMethodSingleton.add(TestNGMethodNameUtils.toTestId(method));
            mapping.put(key, dependentMethodSingleton) ;
        }
        else {
            mapping.get(key).add(TestNGMethodNameUtils.toTestId(method));
        }
    }

    private void includeGroupDependencies(HashMap<String, List<String>> mapping, ITestNGMethod keyMethod, ITestNGMethod method) {
        String[] groups = keyMethod.getGroups();
        if (groups == null) {return;}
        for (String group:groups) {
            String[] groupsDependedUpon = method.getGroupsDependedUpon();
            if (groupsDependedUpon != null) {
                if (Arrays.asList(groupsDependedUpon).contains(group)) {
                    addToMapping(mapping, TestNGMethodNameUtils.toTestId(keyMethod), method);
                    // Stops at the first matching group, so a method sharing several groups with
                    // the key is added only once for this pair.
                    break;
                }
            }
        }

    }
}
