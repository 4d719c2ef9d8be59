/*
 * Builds the Apache Commons CLI option set for the build scanner's scan-type execution modes. The
 * constructor records the mode, and the init methods collected in initOtherOptions, an override of
 * a base-class hook, each create their own Option objects. getOptions later takes the base class's
 * option set and adds these options. It uses the recorded mode to pick which mode-specific option
 * to include. The mode is the only state the two phases share. Options built without hasArg are
 * plain flags whose presence alone carries meaning.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

/**
 * This class represents the scan execMode base options
 *
 */
public class ScanModeOptions extends BaseBuildModeOptions{

    /**
     * Set once at construction; it decides which mode-specific option initScan creates and which
     * one getOptions adds.
     */
    private ModesOptions.ExecMode execMode;

    /**
     * At most one of scan and modules is ever created, depending on execMode; the other stays
     * null.
     */
    private Option scan;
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
    private Option modulePathLength;

    private Option sourcePath;
    private Option customFilterFile;

    /**
     * The mode is stored before initOptions runs because option creation in initScan switches on
     * it; if that switch ever runs with a null mode it throws NullPointerException.
     */
    public ScanModeOptions(ModesOptions.ExecMode execMode){
        this.execMode = execMode;
        initOptions();
    }

    @Override
    protected void initOtherOptions() {

        // Each call fills only its own fields, so their relative order does not matter; all must
        // have run before getOptions, which adds every field.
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

    public Options getOptions(){

        // Starts from the base class's option set and extends it; every field added below must
        // already have been created by initOtherOptions.
        Options options = super.getOptions();

        // In SCAN mode only scan is added; in MODULES mode modules plus modulePathLength, which
        // initScan creates only for that mode. Any other mode adds neither.
        switch (this.execMode) {
            case SCAN:      options.addOption(this.scan);
                            break;
            case MODULES:   options.addOption(this.modules);
                            options.addOption(this.modulePathLength);
                            break;
        }

        // The remaining options are shared by both modes and are added whatever the mode.
        options.addOption(this.customerId);
        options.addOption(this.server);
        options.addOption(this.workspacePath);
        options.addOption(this.branch);
        options.addOption(this.build);
        options.addOption(this.appname);
        options.addOption(this.moduleName);
        options.addOption(this.componentFile);
        options.addOption(this.dependenciesFile);
        options.addOption(this.recursive);

        options.addOption(this.packagesIncluded);

        options.addOption(this.packagesExcluded);

        options.addOption(this.filesIncluded);

        options.addOption(this.filesExcluded);

        options.addOption(this.enableNoneZeroErrorCode);
        options.addOption(this.pathToMetaJson);

        options.addOption(this.propertiesFileName);
        options.addOption(this.noPropertiesFile);

        options.addOption(this.isLastModule);

        options.addOption(this.sendContributors);

        options.addOption(this.scmProvider);
        options.addOption(this.scmVersion);
        options.addOption(this.scmBaseUrl);
        options.addOption(this.scm);

        options.addOption(this.sourcePath);
        options.addOption(this.customFilterFile);
        
        return options;
    }


    /**
     * Lets the mode build its own option; for MODULES it also creates modulePathLength, so that
     * field stays unset in every other mode.
     */
    public void initScan(){

        switch (this.execMode) {

            case SCAN:      this.scan = execMode.createOption();
                break;
            case MODULES:   this.modules = this.execMode.createOption();
                            initModulesScanParams();
                break;
        }

    }

    public void initCustomerId(){
        // The builder name is the option's short name, so it is given as -customerid followed by
        // one argument.
        this.customerId = Option.builder("customerid").desc("Customer ID (mandatory, unless already exists in configuration file or working with Token). Case-sensitive.")
                .hasArg()
                .build();
    }

    public void initServer(){
        this.server = Option.builder("server").desc("VelraDex Server URL (mandatory, unless already exists in configuration file).")
                .hasArg()
                .build();
    }

    public void initWorkspacePath(){
        this.workspacePath = Option.builder("workspacepath").desc("Path to the workspace where the source code exists")
                .hasArg()
                .build();
    }

    public void initBranch(){
        this.branch = Option.builder("branch").desc("Branch name, case-sensitive.")
                .hasArg()
                .build();
    }

    public void initBuild(){
        this.build = Option.builder("build").desc("Build id, case-sensitive. Should be unique between builds.")
                .hasArg()
                .build();
    }

    public void initAppname() {
        this.appname = Option.builder("appname").desc("Application name, case-sensitive")
                .hasArg()
                .build();
    }

    private void initModuleName(){
        this.moduleName = Option.builder("moduleName").desc("Module name, case-sensitive. This value should remain consistent between runs.")
                .hasArg()
                .build();
    }

    public void initComponentOptions(){

       // Both file options have a short and a long name, so -df and --dependenciesFile, or -cf and
       // --componentfile, reach the same option.
       this.dependenciesFile = Option.builder("df").longOpt("dependenciesFile").desc("A path to a json file that is in the following format: " +
                "[{\"appName\":\"\",\"branch\":\"\",\"build\":\"\"},{...}]")

                .hasArg()
                .build();

       this.componentFile = Option.builder("cf").longOpt("componentfile").desc("A path to a json file with components data in the following format: " +
                        "[{\"appName\":\"\",\"branch\":\"\",\"build\":\"\"},{...}]")
                .hasArg()
                .build();
    }

    public void initRecursive(){
        // No hasArg, so -r is a flag: present means a recursive search, absent means none.
        this.recursive = Option.builder("r")
                .longOpt("recursive")
                .desc("Starts a recursive search for JARs & WARs in folder specified by the 'workspacepath' option")
                .build();
    }

    private void initEnableNoneZeroErrorCode(){
        // A flag with no argument; this class only defines the switch and does not produce the
        // exit codes the description mentions.
        this.enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode").desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0")
                .build();
    }

    public void initIncludesExcludes(){

        // Each include or exclude option takes one argument holding the whole comma-separated
        // list; no splitting or wildcard matching happens in this class.
        this.packagesIncluded = Option.builder("pi")
                .longOpt("packagesincluded")
                .desc(
                        "Comma-separated list of packages to scan. Supports wildcards (* = any string, ? = any character). " +
                                "For example:" +
                                "'com.example.* ,io.*.demo, com.?ello.world'")

                .hasArg()
                .build();

        this.packagesExcluded = Option.builder("pe")
                .longOpt("packagesexcluded")
                .desc(
                        "Comma-separated list of packages to exclude from scan. Supports wildcards (* = any string, ? = any character). " +
                                "For example: " +
                                "'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();

        this.filesIncluded = Option.builder("fi")
                .longOpt("filesincluded")

                .desc("filesincluded")
                .hasArg()
                .build();

        this.filesExcluded = Option.builder("fe")
                .longOpt("filesexcluded")
                .desc("Comma-separated list of files to exclude from scan. Supports wildcards (* = any string, ? = any character). " +
                        "For example: " +
                        "'*-with-dependencies.jar , bad-bad?.war, *-source.jar'")
                .hasArg()
                .build();

    }



    private void initPathToMetaJson(){
        this.pathToMetaJson = Option.builder("pathToMetaJson").desc("Path to a json file with metadata about the build.")
                .hasArg()
                .build();

    }

    public void initPropertiesFile(){

        // pfn takes a path argument while npf is a flag; both are registered, and nothing here
        // prevents both from being given together.
        this.propertiesFileName = Option.builder("pfn").longOpt("propertiesFileName").desc("Path in which to create the Velradex properties name. Default is 'velradex.properties'.")
                .hasArg()
                .build();

        this.noPropertiesFile = Option.builder("npf").longOpt("noPropertiesFile").desc("Do not generate 'velradex.properties' file.")
                .build();
    }

    private void initIsLastModule(){
        // A flag: its presence alone marks the current module as the last one.
        this.isLastModule = Option.builder("isLastModule").desc("Is current module is last in build.")
                .build();
    }

    private void initSendContributors(){
        // Unlike the flags above, this option takes an argument, so a value must follow its name.
        this.sendContributors = Option.builder("sendContributors").desc("Send contributor details for advanced committer reports and features.")
                .hasArg()
                .build();
    }

    private void initScmParams(){
        // Four independent SCM options, each taking one argument; the defaults their descriptions
        // mention are not applied here.
        this.scmProvider = Option.builder("scmProvider").desc("The provider name of your Source Control Management (SCM) tool. Supported values are 'Github', 'Bitbucket' and 'Gitlab'. If not used, 'Github' is assumed.")
                .hasArg()
                .build();

        this.scmVersion = Option.builder("scmVersion").desc("The version of your Source Control Management (SCM) tool. If left blank, cloud version is assumed. Otherwise, specify the version of your on-premise server.")
                .hasArg()
                .build();

        this.scmBaseUrl = Option.builder("scmBaseUrl").desc("The URL to the repository which contains the code. If left blank, the url of the remote GIT origin is being used.")
                .hasArg()
                .build();

        this.scm = Option.builder("scm").desc("The name of your Source Control Management (SCM) tool. Supported values are 'git' and 'none'. If not used, 'git' is assumed.")
                .hasArg()
                .build();
    }

    private void initModulesScanParams(){
        // type(Number.class) lets Commons CLI's getParsedOptionValue turn the argument into a
        // Number; the default of 2 named in the description is not set here.
        this.modulePathLength = Option.builder("modulePathLength").type(Number.class).desc("The length of the modules most significant path. If not provides, the default value 2 is assumed.")
                .hasArg()
                .build();
    }

    private void initSourcePath() {
        // the Maven plugin passes it as -sourceDirectory
        this.sourcePath = Option.builder("sourcePath").longOpt("sourceDirectory").desc("Path to the directory where the source classes exists. The default value is workspacePath")
                .hasArg()
                .build();
    }
    
    private void initCustomFilterFile() {
        // A single-argument path option; the file itself is not opened or checked here.
        this.customFilterFile = Option.builder("customFilterFile").desc("A path to custom exclusions filter file in json format")
                .hasArg()
                .build();
    }

}
