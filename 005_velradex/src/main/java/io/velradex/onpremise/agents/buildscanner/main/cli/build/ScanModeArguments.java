/*
 * Holds the settings for a build scan and hands some of them to a shared configuration. Lombok
 * generates the accessors, a toString, and an equality that also compares superclass fields. The
 * hand-written getters replace the generated ones so that a null or empty value yields a default.
 * Both constructors leave componentArguments and filesFromArguments non-null. mapArguments copies
 * the base settings first, then the customer, app and branch values, onto an UpgradeConfiguration.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.integbuild.component.Component;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.git.configuration.SCMType;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class ScanModeArguments extends BaseBuildModeArguments {

    /**
     * Starting value of modulePathLength, so an object built with the no-argument constructor has
     * a module path length of 2.
     */
    public static final int DEFAULT_MOST_SIGNIFICANT_PATH = 2;
    private String customerId;
    private String server;
    private String workspacePath;
    private String branch;
    private String build;
    private String appname;
    private String moduleName;
    private ComponentArguments componentArguments;
    private boolean recursive;
    private String packagesIncluded;
    private String packagesExcluded;
    private String filesIncluded;
    private String filesExcluded;
    private boolean enableNoneZeroErrorCode;
    private String pathToMetaJson;
    private String propertiesFileName;
    private boolean doNotCreatePropertiesFile;
    private String scmProvider;
    private String scmVersion;
    private String scmBaseUrl;
    private String scm;
    private int modulePathLength = DEFAULT_MOST_SIGNIFICANT_PATH;
    private String sourcePath;
    private String customFilterFile;
    private SCMType scmType;
    private List<Component> integBuildDependencies;
    /**
     * Built from the leftover argument list as a HashSet, so duplicate entries collapse and the
     * original order is not kept.
     */
    private Set<String> filesFromArguments;

    /**
     * Leaves every string null, so the overriding getters supply their defaults. modulePathLength
     * stays at 2, and the components and file set start empty rather than null.
     */
    public ScanModeArguments(){
        componentArguments = new ComponentArguments();
        filesFromArguments = new HashSet<>();
    }

    public ScanModeArguments(ModesOptions.ExecMode execMode, BuildGeneralAttributes buildAttributes,
                             String server,
                             String customerId,
                             String workspacePath,
                             String branch,
                             String build,
                             String appname,
                             String moduleName,
                             String componentsFile,
                             boolean recursive,
                             String packagesIncluded,
                             String packagesExcluded,
                             String filesIncluded,
                             String filesExcluded,
                             boolean enableNoneZeroErrorCode,
                             String pathToMetaJson,
                             String propertiesFileName,
                             boolean doNotCreatePropertiesFile,
                             String scmProvider,
                             String scmVersion,
                             String scmBaseUrl,
                             String scm,
                             Integer modulePathLength,
                             String sourcePath,
                             String customFilterFile,
                             List<String> argList) {
        super(execMode, buildAttributes);
        this.server = server;
        this.customerId = customerId;
        this.workspacePath = workspacePath;
        this.branch = branch;
        this.build = build;
        this.appname = appname;
        this.moduleName = moduleName;
        this.recursive = recursive;
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
        this.filesIncluded = filesIncluded;
        this.filesExcluded = filesExcluded;
        this.enableNoneZeroErrorCode = enableNoneZeroErrorCode;
        this.pathToMetaJson = pathToMetaJson;
        this.propertiesFileName = propertiesFileName;
        this.doNotCreatePropertiesFile = doNotCreatePropertiesFile;
        this.scmProvider = scmProvider;
        this.scmVersion = scmVersion;
        this.scmBaseUrl = scmBaseUrl;
        this.scm = scm;
        // The Integer argument is unboxed into an int field, so a null value here would throw
        // NullPointerException.
        this.modulePathLength = modulePathLength;
        this.sourcePath = sourcePath;
        this.customFilterFile = customFilterFile;

        // Component settings are derived from the components file path instead of being passed in
        // ready-made.
        this.componentArguments = new ComponentArguments(componentsFile);
        // A null list gives an empty set, so callers can iterate without a null check; for
        // example, ["a.jar", "a.jar", "b.war"] gives a set of two entries.
        filesFromArguments = (argList != null) ? new HashSet<>(argList) : new HashSet<>();
    }

    /**
     * A null or empty path falls back to ".", so the scan uses the current working directory.
     */
    public String getWorkspacePath(){
        if(StringUtils.isNullOrEmpty(workspacePath)) return ".";
        return workspacePath;
    }

    /**
     * Unlike the neighbouring getters, this one has no default and may return null.
     */
    public String getPackagesIncluded() {
        return packagesIncluded;
    }

    /**
     * When none are given, excludes classes whose names match wildcard patterns for generated
     * Guice, CGLIB and Spring proxies and for Mockito mocks. The patterns form one comma-separated
     * string.
     */
    public String getPackagesExcluded() {
        if (StringUtils.isNullOrEmpty(packagesExcluded)) {
            return "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*";
        }

        return packagesExcluded;
    }

    /**
     * When none are given, includes jar, war, ear and class files, written as comma-separated
     * wildcard patterns.
     */
    public String getFilesIncluded() {
        if (StringUtils.isNullOrEmpty(filesIncluded)){
            return "*.jar,*.war,*.ear,*.class";
        }
        return filesIncluded;
    }

    /**
     * Returns the field itself, so changes made by a caller alter this object's set.
     */
    public Set<String> getFilesFromArguments() {
        return filesFromArguments;
    }

    /**
     * The superclass mapping runs first, and the three scan-specific values are then set through
     * the getters.
     */
    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
        super.mapArguments(cfg);

        cfg.setCustomerId(getCustomerId());
        cfg.setAppName(getAppname());
        cfg.setBranchName(getBranch());
    }
}
