/*
 * Builds the command-line option set for scan-style build modes, chosen by the
 * ModesOptions.ExecMode given to the constructor. The constructor stores the mode and then calls
 * initOptions. The initOtherOptions override creates the Option fields, and initScan creates the
 * mode-specific ones. getOptions adds the mode-specific options to the base set, then the shared
 * ones: server and customer, build identity, component and dependency files, include and exclude
 * filters, properties-file handling and SCM settings. The same execMode drives the switches in
 * initScan and getOptions, so the two must stay in step.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ScanModeOptions extends BaseBuildModeOptions {

    /**
     * Decides which mode-specific options exist. It must not be null, because a Java switch on a
     * null enum throws NullPointerException.
     */
    private ModesOptions.ExecMode execMode;

    /**
     * Created only in SCAN mode; in other modes it stays null.
     */
    private Option scan;

    /**
     * Created only in MODULES mode; in other modes it stays null.
     */
    private Option modules;

    private Option customerId;

    private Option server;

    private Option workspacePath;

    private Option branch;

    private Option build;

    private Option appname;

    private Option moduleName;

    private Option componentFile;

    private Option dependenciesFile;

    private Option recursive;

    private Option packagesIncluded;

    private Option packagesExcluded;

    private Option filesIncluded;

    private Option filesExcluded;

    private Option enableNoneZeroErrorCode;

    private Option pathToMetaJson;

    private Option propertiesFileName;

    private Option noPropertiesFile;

    private Option isLastModule;

    private Option sendContributors;

    private Option scmProvider;

    private Option scmVersion;

    private Option scmBaseUrl;

    private Option scm;

    /**
     * Created only in MODULES mode, through initModulesScanParams.
     */
    private Option modulePathLength;

    private Option sourcePath;

    private Option customFilterFile;


    public ScanModeOptions(ModesOptions.ExecMode execMode) {
        // Assigned before initOptions because the initOtherOptions override reads execMode in
        // initScan. If that switch ran while execMode was still null, it would throw.
        this.execMode = execMode;
        initOptions();
    }

    @Override
    protected void initOtherOptions() {
        // initScan runs first and, in MODULES mode, also creates modulePathLength. The later calls
        // each set only their own fields, so their relative order does not matter.
        initScan();
        initCustomerId();
        initServer();
        initWorkspacePath();
        initBranch();
        initBuild();
        initAppname();
        initModuleName();
        initComponentOptions();
        initRecursive();
        initEnableNoneZeroErrorCode();
        initIncludesExcludes();
        initPathToMetaJson();
        initPropertiesFile();
        initIsLastModule();
        initSendContributors();
        initScmParams();
        initSourcePath();
        initCustomFilterFile();
    }

    @Override
    public Options getOptions() {
        Options options = super.getOptions();

        // Must match the switch in initScan, so only options created for this mode are added. A
        // SCAN instance adds scan. A MODULES instance adds modules and modulePathLength, while its
        // scan field is null and is skipped. Any other mode adds neither.
        switch(execMode) {
            case SCAN:
                options.addOption(scan);
                break;
            case MODULES:
                options.addOption(modules);
                options.addOption(modulePathLength);
                break;
            default:
                break;
        }
        // These shared options are added in every mode; initOtherOptions creates all of them
        // whatever the mode.
        options.addOption(customerId);
        options.addOption(server);
        options.addOption(workspacePath);
        options.addOption(branch);
        options.addOption(build);
        options.addOption(appname);
        options.addOption(moduleName);
        options.addOption(componentFile);
        options.addOption(dependenciesFile);
        options.addOption(recursive);
        options.addOption(packagesIncluded);
        options.addOption(packagesExcluded);
        options.addOption(filesIncluded);
        options.addOption(filesExcluded);
        options.addOption(enableNoneZeroErrorCode);
        options.addOption(pathToMetaJson);
        options.addOption(propertiesFileName);
        options.addOption(noPropertiesFile);
        options.addOption(isLastModule);
        options.addOption(sendContributors);
        options.addOption(scmProvider);
        options.addOption(scmVersion);
        options.addOption(scmBaseUrl);
        options.addOption(scm);
        options.addOption(sourcePath);
        options.addOption(customFilterFile);
        return options;
    }

    /**
     * Public, so it can be called again; a repeat call replaces the mode Option with a new
     * instance built from the same execMode.
     */
    public void initScan() {

        switch(execMode) {
            case SCAN:
                scan = execMode.createOption();
                break;
            case MODULES:
                modules = execMode.createOption();
                // Creates modulePathLength only here, which matches getOptions adding it only for
                // MODULES.
                initModulesScanParams();
                break;
            default:
                break;
        }
    }

    public void initCustomerId() {
        // Built with a multi-character short name and no long name, so on the command line it is
        // written with a single dash, as -customerid.
        customerId = Option.builder("customerid")
                .desc("Customer ID (mandatory, unless already exists in configuration file or working with Token). Case-sensitive.")
                .hasArg()
                .build();
    }

    public void initServer() {
        server = Option.builder("server")
                .desc("VelraDex Server URL (mandatory, unless already exists in configuration file).")
                .hasArg()
                .build();
    }

    public void initWorkspacePath() {
        workspacePath = Option.builder("workspacepath")
                .desc("Path to the workspace where the source code exists")
                .hasArg()
                .build();
    }

    public void initBranch() {
        branch = Option.builder("branch")
                .desc("Branch name, case-sensitive.")
                .hasArg()
                .build();
    }

    public void initBuild() {
        build = Option.builder("build")
                .desc("Build id, case-sensitive. Should be unique between builds.")
                .hasArg()
                .build();
    }

    public void initAppname() {
        appname = Option.builder("appname")
                .desc("Application name, case-sensitive")
                .hasArg()
                .build();
    }

    private void initModuleName() {
        // The short name is in camel case, unlike all-lowercase names such as appname, and
        // commons-cli matches option names case-sensitively.
        moduleName = Option.builder("moduleName")
                .desc("Module name, case-sensitive. This value should remain consistent between runs.")
                .hasArg()
                .build();
    }

    public void initComponentOptions() {
        // Both dependenciesFile (df) and componentFile (cf) take a path to a JSON array of objects
        // with appName, branch and build.
        dependenciesFile = Option.builder("df")
                .longOpt("dependenciesFile")
                .desc("A path to a json file that is in the following format: [{\"appName\":\"\",\"branch\":\"\"," +
                        "\"build\":\"\"},{...}]")
                .hasArg()
                .build();

        componentFile = Option.builder("cf")
                .longOpt("componentfile")
                .desc("A path to a json file with components data in the following format: [{\"appName\":\"\",\"branch\":\"\"," +
                        "\"build\":\"\"},{...}]")
                .hasArg()
                .build();
    }

    public void initRecursive() {
        // Has no hasArg, so it is a flag whose presence alone matters and which takes no value.
        recursive = Option.builder("r")
                .longOpt("recursive")
                .desc("Starts a recursive search for JARs & WARs in folder specified by the 'workspacepath' option")
                .build();
    }

    private void initEnableNoneZeroErrorCode() {
        // A flag with no value; its description gives return code 1 when on and 0 when off, for a
        // failed scan.
        enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
                .desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0")
                .build();
    }

    public void initIncludesExcludes() {
        packagesIncluded = Option.builder("pi")
                .longOpt("packagesincluded")
                .desc("Comma-separated list of packages to scan. Supports wildcards (* = any string, ? = any character). " +
                        "For example:'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();
        packagesExcluded = Option.builder("pe")
                .longOpt("packagesexcluded")
                .desc("Comma-separated list of packages to exclude from scan. Supports wildcards (* = any string, ? = any character). " +
                        "For example: 'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();
        // Takes a value like the other include and exclude options, though its description is only
        // its own long name.
        filesIncluded = Option.builder("fi")
                .longOpt("filesincluded")
                .desc("filesincluded")
                .hasArg()
                .build();
        filesExcluded = Option.builder("fe")
                .longOpt("filesexcluded")
                .desc("Comma-separated list of files to exclude from scan. Supports wildcards (* = any string, ? = any character). " +
                        "For example: '*-with-dependencies.jar , bad-bad?.war, *-source.jar'")
                .hasArg()
                .build();
    }

    private void initPathToMetaJson() {
        pathToMetaJson = Option.builder("pathToMetaJson")
                .desc("Path to a json file with metadata about the build.")
                .hasArg()
                .build();
    }

    public void initPropertiesFile() {
        propertiesFileName = Option.builder("pfn")
                .longOpt("propertiesFileName")
                .desc("Path in which to create the Velradex properties name. Default is 'velradex.properties'.")
                .hasArg()
                .build();

        // A flag with no value, unlike propertiesFileName just above, which takes a path.
        noPropertiesFile = Option.builder("npf")
                .longOpt("noPropertiesFile")
                .desc("Do not generate 'velradex.properties' file.")
                .build();
    }

    private void initIsLastModule() {
        // A flag with no value.
        isLastModule = Option.builder("isLastModule")
                .desc("Is current module is last in build.")
                .build();
    }

    private void initSendContributors() {
        // Unlike the flags around it, this option takes one value.
        sendContributors = Option.builder("sendContributors")
                .desc("Send contributor details for advanced committer reports and features.")
                .hasArg()
                .build();
    }

    private void initScmParams() {
        // Each of the four SCM options takes one value. The defaults named in their descriptions
        // are not applied in this class.
        scmProvider = Option.builder("scmProvider")
                .desc("The provider name of your Source Control Management (SCM) tool. Supported values are 'Github', 'Bitbucket' and 'Gitlab'." +
                        " If not used, 'Github' is assumed.")
                .hasArg()
                .build();

        scmVersion = Option.builder("scmVersion")
                .desc("The version of your Source Control Management (SCM) tool. If left blank, cloud version is assumed. " +
                        "Otherwise, specify the version of your on-premise server.")
                .hasArg()
                .build();

        scmBaseUrl = Option.builder("scmBaseUrl")
                .desc("The URL to the repository which contains the code. If left blank," +
                        " the url of the remote GIT origin is being used.")
                .hasArg()
                .build();

        scm = Option.builder("scm")
                .desc("The name of your Source Control Management (SCM) tool. Supported values are 'git' and 'none'. " +
                        "If not used, 'git' is assumed.")
                .hasArg()
                .build();

    }

    private void initModulesScanParams() {
        // Typed as Number, so commons-cli getParsedOptionValue returns a parsed Number instead of
        // the raw string. The default of 2 named in its description is not set here.
        modulePathLength = Option.builder("modulePathLength")
                .type(Number.class)
                .desc("The length of the modules most significant path. If not provides, the default value 2 is assumed.")
                .hasArg()
                .build();
    }

    private void initSourcePath() {
        // Takes a directory path. The fallback to workspacePath named in its description is not
        // applied in this class.
        sourcePath = Option.builder("sourcePath")
                .desc("Path to the directory where the source classes exists. The default value is workspacePath")
                .hasArg()
                .build();
    }

    private void initCustomFilterFile() {
        // Takes one value, the path of a JSON exclusion filter file, and getOptions adds it in
        // every mode.
        customFilterFile = Option.builder("customFilterFile")
                .desc("A path to custom exclusions filter file in json format")
                .hasArg()
                .build();
    }
}
