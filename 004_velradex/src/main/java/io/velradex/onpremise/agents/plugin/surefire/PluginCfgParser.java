/*
 * Copies fork, parallel, skip, thread and argLine settings from a Maven plugin's XML configuration
 * into a PluginConfiguration, passing null for each absent element.
 */
package io.velradex.onpremise.agents.plugin.surefire;

import org.apache.maven.model.Plugin;
import org.codehaus.plexus.util.xml.Xpp3Dom;

/**
 * Reads a test plugin's (surefire, failsafe) settings from its pom configuration.
 */
final class PluginCfgParser {

    private PluginCfgParser() {
    }

    static void parse(Plugin plugin, PluginConfiguration configuration) {
        // Nothing is set when the configuration is missing or not an XML DOM.
        if (!(plugin.getConfiguration() instanceof Xpp3Dom)) {
            return;
        }
        Xpp3Dom dom = (Xpp3Dom) plugin.getConfiguration();
        configuration.setArgLine(value(dom, "argLine"));
        configuration.setForkMode(value(dom, "forkMode"));
        configuration.setParallel(value(dom, "parallel"));
        String skip = value(dom, "skip");
        // Boolean.valueOf gives true only for "true" in any letter case, so text such as "yes"
        // becomes false.
        configuration.setSkip(skip == null ? null : Boolean.valueOf(skip));
        String reuseForks = value(dom, "reuseForks");
        configuration.setReuseForks(reuseForks == null ? null : Boolean.valueOf(reuseForks));
        String forkCount = value(dom, "forkCount");
        // A trailing C means a per-core count; other text goes to Integer.valueOf, which throws
        // NumberFormatException on "2.5".
        configuration.setForkCount(forkCount == null ? null : forkCount.endsWith("C") ? perCores(forkCount) : Integer.valueOf(forkCount));
        String threadCount = value(dom, "threadCount");
        configuration.setThreadCount(threadCount == null ? null : Integer.valueOf(threadCount));
    }

    /**
     * Reads "1.5C" as surefire does: the number times the CPU cores, at least one fork unless it is 0.
     */
    private static int perCores(String forkCount) {
        // With 4 cores, "0.1C" gives 0.4, cast to 0 and then raised to 1.
        double count = Double.parseDouble(forkCount.substring(0, forkCount.length() - 1)) * Runtime.getRuntime().availableProcessors();
        return count > 0 ? Math.max((int) count, 1) : 0;
    }

    private static String value(Xpp3Dom dom, String name) {
        Xpp3Dom child = dom.getChild(name);
        return child == null ? null : child.getValue();
    }
}
