package io.velradex.onpremise.agents.plugin;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.maven.execution.MavenSession;
import org.slf4j.Logger;

/**
 * Records, per build session, the class loaders (Maven plugin realms) the plugin ran in. Maven
 * gives a plugin a second realm when a module configures it differently; the plugin's state is
 * kept per class loader, so an additional realm is reported.
 */
public final class PluginRealmRegistry {

    private static final Map<String, Set<ClassLoader>> REALMS = new ConcurrentHashMap<>();

    private PluginRealmRegistry() {
    }

    public static void observe(MavenSession session, String buildSessionId, String moduleKey, Logger logger) {
        // Without a session or build session id, nothing is recorded.
        if (session == null || buildSessionId == null) {
            return;
        }
        ClassLoader realm = PluginRealmRegistry.class.getClassLoader();
        Set<ClassLoader> realms = REALMS.computeIfAbsent(buildSessionId, k -> ConcurrentHashMap.newKeySet());
        // add is true only the first time a loader is seen, so each extra realm warns once. The
        // first realm never warns.
        if (realms.add(realm) && realms.size() > 1 && logger != null) {
            logger.warn("Module '{}' runs the VelraDex plugin in an additional realm '{}' ({} realms in build session '{}')",
                    moduleKey, realm, realms.size(), buildSessionId);
        }
    }
}
