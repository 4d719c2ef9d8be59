/*
 * Lists, for the root project and each module it collected, the reactor modules among its declared
 * dependencies. A first pass maps each module's groupId:artifactId key to its artifact id. A
 * second pass looks every declared dependency up in that map, so dependencies from outside the
 * reactor are dropped.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.types.ModuleDependencies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.model.Dependency;
import org.apache.maven.project.MavenProject;

/**
 * Collects, for each module of a reactor, the other modules of the same reactor it depends on.
 */
public class ModuleDependencyHelper {

    public ModuleDependencies getModuleDependencies(MavenProject rootProject) {
        List<MavenProject> modules = new ArrayList<>();
        modules.add(rootProject);
        // A project with no collected modules yields only the root entry.
        if (rootProject.getCollectedProjects() != null) {
            modules.addAll(rootProject.getCollectedProjects());
        }
        Map<String, String> namesByKey = new HashMap<>();
        for (MavenProject module : modules) {
            namesByKey.put(MavenProjectKeys.moduleKey(module.getGroupId(), module.getArtifactId()), module.getArtifactId());
        }
        ModuleDependencies result = new ModuleDependencies();
        for (MavenProject module : modules) {
            List<String> dependencies = new ArrayList<>();
            for (Dependency d : module.getDependencies()) {
                String name = namesByKey.get(MavenProjectKeys.moduleKey(d.getGroupId(), d.getArtifactId()));
                // A module declared twice, e.g. as a jar and as a test-jar, is listed once, in the
                // order of its first declaration.
                if (name != null && !dependencies.contains(name)) {
                    dependencies.add(name);
                }
            }
            result.getModuleDependencies().add(new ModuleDependencies.ModuleDependencyData(module.getArtifactId(), dependencies));
        }
        return result;
    }
}
