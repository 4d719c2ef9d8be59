/*
 * Builds one XML plugin fragment from the JSON config file, adding the integration token argument
 * when it is given. The fragment is added to each pom that the inherited file search finds in the
 * workspace. execute fails early if the config cannot be read or no pom is found. Otherwise each
 * pom is handled independently, and the mode succeeds only if every pom does. It extends the
 * restore executor, from which it takes findFiles and POM_FILE_NAME.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.plugins;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.velradex.agents.infra.integration.maven.entities.PomFile;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomIntegrationArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Pom integration mode: adds the VelraDex Maven plugin, configured with the entries of the json
 * config file, to the build plugins of each pom file of the workspace. Each changed pom is backed
 * up first as 'pom.xml.slback', which the restore mode puts back; a pom that already has the
 * plugin is left as it is.
 */
public class PomIntegrationModeExecutor extends PomRestoreModeExecutor {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    /**
     * Coordinates written into each pom's plugin entry.
     */
    public static final String PLUGIN_GROUP_ID = "io.velradex.agents";
    /**
     * Also the key used to spot a pom that already has the plugin.
     */
    public static final String PLUGIN_ARTIFACT_ID = "velradex-maven-plugin";

    public PomIntegrationModeExecutor(PomIntegrationArguments arguments) {
        super(arguments);
    }

    @Override
    public boolean execute() {
        String pluginBody;
        try {
            // The fragment is built once, before any pom is touched, so a config error leaves
            // every pom unchanged.
            pluginBody = createPluginBody(readConfiguration());
        } catch (Exception e) {
            CONSOLE_LOG.error("Failed to read the config file '{}': {}", getIntegrationArguments().getConfigFile(), e.toString());
            return false;
        }

        // An empty result fails the mode before any backup or change.
        List<File> poms = findFiles(POM_FILE_NAME);
        if (poms.isEmpty()) {
            CONSOLE_LOG.error("No pom file found in '{}'", getArguments().getWorkspacePath());
            return false;
        }
        boolean result = true;
        for (File pom : poms) {
            // Uses the non-short-circuit &=, so every pom is attempted even after a failure; for
            // example, results true, false, true give false.
            result &= integrate(pom, pluginBody);
        }
        return result;
    }

    protected boolean integrate(File pom, String pluginBody) {
        try {
            PomFile pomFile = new PomFile(pom.getPath());
            Element project = pomFile.getDocumentElement();
            if (project == null) {
                CONSOLE_LOG.error("'{}' is not a valid pom file", pom.getPath());
                return false;
            }
            // Checked before the backup, so an already integrated pom is neither backed up nor
            // rewritten and still counts as success.
            if (pomFile.isPluginExistInEntirePom(PLUGIN_ARTIFACT_ID)) {
                return true;
            }
            // The backup is taken before the document is changed and saved, so the restore mode
            // has the original content.
            pomFile.backup(getArguments().getWorkspacePath());
            // Takes the first build element that getOrCreateElements returns, which is created
            // under the project when none exists.
            Element build = pomFile.getOrCreateElements("build", project).get(0);
            pomFile.appendToPluginsElement(PLUGIN_ARTIFACT_ID, pluginBody, build);
            pomFile.save(pom.getPath());
            CONSOLE_LOG.info("Added '{}' to '{}'", PLUGIN_ARTIFACT_ID, pom.getPath());
            return true;
        } catch (Exception e) {
            // An exception fails only this pom; execute goes on with the next one.
            CONSOLE_LOG.error("Failed to integrate '{}': {}", pom.getPath(), e.toString());
            return false;
        }
    }

    protected Map<String, Object> readConfiguration() throws Exception {
        // LinkedHashMap keeps the JSON key order, so the configuration children come out in the
        // order the file lists them.
        Map<String, Object> configuration = new ObjectMapper().readValue(new File(getIntegrationArguments().getConfigFile()),
                new TypeReference<LinkedHashMap<String, Object>>() {});
        if (StringUtils.isNotEmpty(getIntegrationArguments().getIntegrationToken())) {
            // A non-empty token argument overrides or adds the 'token' entry. An existing key
            // keeps its place in the order, while a new one goes last.
            configuration.put("token", getIntegrationArguments().getIntegrationToken());
        }
        return configuration;
    }

    /**
     * The plugin's coordinates and a 'configuration' element with one child a config entry.
     */
    protected String createPluginBody(Map<String, Object> configuration) {
        // Each line break is followed by indentation one level deeper than the plugin element, so
        // the coordinates sit inside it.
        String newLine = "\n" + indent(PomFile.PLUGIN_INDENT_LEVEL + 1);
        StringBuilder sb = new StringBuilder()
                .append("<groupId>").append(PLUGIN_GROUP_ID).append("</groupId>").append(newLine)
                .append("<artifactId>").append(PLUGIN_ARTIFACT_ID).append("</artifactId>").append(newLine)
                .append("<version>").append(escape(getIntegrationArguments().getPluginVersion())).append("</version>").append(newLine)
                .append("<configuration>");
        // Keys are written as element names without escaping. Values go through String.valueOf and
        // escape, so url=a&b gives <url>a&amp;b</url>, and a nested JSON object is written in its
        // Map toString form.
        for (Map.Entry<String, Object> entry : configuration.entrySet()) {
            sb.append(newLine).append(indent(1)).append('<').append(entry.getKey()).append('>')
                    .append(escape(String.valueOf(entry.getValue()))).append("</").append(entry.getKey()).append('>');
        }
        // The closing configuration tag sits on its own line at the same indent as groupId.
        return sb.append(newLine).append("</configuration>").toString();
    }

    /**
     * Repeats PomFile.POM_INTENT_STR level times; a level of 0 gives an empty string.
     */
    private static String indent(int level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append(PomFile.POM_INTENT_STR);
        }
        return sb.toString();
    }

    private static String escape(String value) {
        // The ampersand is replaced first, so the ampersands in &lt; and &gt; are not escaped a
        // second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private PomIntegrationArguments getIntegrationArguments() {
        // The cast holds because the only constructor takes PomIntegrationArguments.
        return (PomIntegrationArguments) getArguments();
    }
}
