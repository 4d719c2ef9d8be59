/*
 * Holds a build tool's description of one project module: plugin name and version, project name,
 * module key, version, properties, directory paths, and the declared dependencies and plugins.
 * Instances come from the all-field constructor, the explicit eleven-argument constructor or the
 * no-argument constructor, which starts with empty properties and lists. asKeyValueMap exposes the
 * fields under their own names. getTestNgDependencyInfo searches the dependencies for TestNG.
 * toString prints every field and formats the collections with ToStringFormatter.
 */
package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ProjectDescriptor {

    public static final String TESTNG_GROUP = "org.testng";
    public static final String TESTNG_ARTIFACT = "testng";

    private String pluginName = "";
    private String pluginVersion = "";

    private String projectName = "";
    private String moduleKey = "";

    private String version = "";
    private Properties properties;
    private String buildSourceDirectory = "";
    private String baseDirectory = "";
    private String rootBaseDirectory = "";
    private String buildOutputDirectory = "";

    private List<DependencyInfo> dependencies;
    private List<DependencyInfo> plugins;

    /**
     * Takes every field except rootBaseDirectory, which keeps its empty-string default. The lists
     * and properties passed in are stored as given, so a null argument stays null.
     */
    public ProjectDescriptor(String pluginName, String pluginVersion, String projectName, String moduleKey, String version, Properties properties,
                             String buildSourceDirectory,
                             String baseDirectory,
                             String buildOutputDirectory,
                             List<DependencyInfo> dependencies,
                             List<DependencyInfo> plugins) {
        this.plugins = plugins;
        this.dependencies = dependencies;
        this.buildOutputDirectory = buildOutputDirectory;
        this.baseDirectory = baseDirectory;
        this.buildSourceDirectory = buildSourceDirectory;
        this.properties = properties;
        this.version = version;
        this.projectName = projectName;
        this.moduleKey = moduleKey;
        this.pluginVersion = pluginVersion;
        this.pluginName = pluginName;
    }

    /**
     * Starts with empty properties and lists so callers can add to them directly. The string
     * fields keep their empty-string defaults.
     */
    public ProjectDescriptor() {
        properties = new Properties();
        dependencies = new ArrayList<>();
        plugins = new ArrayList<>();
    }

    /**
     * Calls the no-argument constructor first, so the collections exist before the name and key
     * are set.
     */
    public ProjectDescriptor(String projectName, String moduleKey){
        this();
        this.projectName = projectName;
        this.moduleKey = moduleKey;
    }

    /**
     * The values are the live field objects, so a change to a list or to the properties made
     * through the map also changes this descriptor.
     */
    public Map<String,Object> asKeyValueMap(){
        Map<String,Object> map = new HashMap<>();
        map.put("pluginName", pluginName);
        map.put("pluginVersion", pluginVersion);
        map.put("projectName", projectName);
        map.put("moduleKey", moduleKey);
        map.put("version", version);
        map.put("properties", properties);
        map.put("buildSourceDirectory", buildSourceDirectory);
        map.put("baseDirectory", baseDirectory);
        map.put("rootBaseDirectory", rootBaseDirectory);
        map.put("buildOutputDirectory", buildOutputDirectory);
        map.put("dependencies", dependencies);
        map.put("plugins", plugins);

        return map;
    }

    /**
     * Returns the first dependency whose group is org.testng and whose artifact is testng. It
     * returns null when nothing matches or the list is null. The constant is on the left of
     * equals, so a null group or artifact simply fails to match.
     */
    public DependencyInfo getTestNgDependencyInfo() {
        if (dependencies != null ) {
            for (DependencyInfo depInfo : dependencies) {
                if (TESTNG_GROUP.equals(depInfo.getGroupID())) {
                    if (TESTNG_ARTIFACT.equals(depInfo.getArtifactID())) {
                        return depInfo;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        // Each %n inserts the platform line separator, so properties, dependencies and plugins
        // each start on a new line.
        return String.format("ProjectDescriptor (pluginName=%s, pluginVersion=%s, " +
                        "projectName=%s, " +
                        "moduleKey=%s, " +
                        "version=%s, " +

                        "buildSourceDirectory=%s, " +
                        "baseDirectory=%s, " +
                        "rootBaseDirectory=%s, " +
                        "buildOutputDirectory=%s, " +
                        "%n" +
                        "properties:%s" +
                        "%n" +
                        "dependencies:%s" +
                        "%n" +
                        "plugins:%s" +
                        ")",
                pluginName, pluginVersion,
                projectName,
                moduleKey,
                version,
                buildSourceDirectory,
                baseDirectory,
                rootBaseDirectory,
                buildOutputDirectory,
                ToStringFormatter.toString(properties),
                ToStringFormatter.toString(dependencies),
                ToStringFormatter.toString(plugins));

    }
}
