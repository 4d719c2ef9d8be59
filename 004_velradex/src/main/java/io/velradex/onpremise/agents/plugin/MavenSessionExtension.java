package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.plugin.surefire.PluginsHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;

/**
 * Keeps one test plugins handler per Maven module for the build, so all the goals of a module share it.
 */
public enum MavenSessionExtension {
    INSTANCE;

    private final Map<String, PluginsHandler> handlers = new ConcurrentHashMap<>();

    public PluginsHandler getOrCreateTestPluginsHandler(MavenProject project, Logger logger) {
        String key = MavenProjectKeys.moduleKey(project.getGroupId(), project.getArtifactId());
        // computeIfAbsent is atomic here, so parallel goals of one module share one handler. The
        // first caller's logger is kept.
        return handlers.computeIfAbsent(key, k -> new PluginsHandler(project, logger));
    }
}
