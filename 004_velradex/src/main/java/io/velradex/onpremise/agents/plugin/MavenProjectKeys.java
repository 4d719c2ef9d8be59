package io.velradex.onpremise.agents.plugin;

/**
 * The key under which the plugin keeps a Maven module's data: groupId:artifactId.
 */
public final class MavenProjectKeys {

    private MavenProjectKeys() {
    }

    public static String moduleKey(String groupId, String artifactId) {
        // For example, ("org.example", "core") gives "org.example:core".
        return groupId + ":" + artifactId;
    }
}
