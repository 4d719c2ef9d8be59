/*
 * Builds the Apache Commons CLI option set for submitting an externally produced report. The
 * constructor creates each Option once into fields, and getOptions assembles a fresh Options
 * object from the shared common options plus these fields on every call. Of the options defined
 * here, only report is required, so parsing fails when it is absent; the others take one argument
 * and may be omitted.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ExternalReportOptions   {

    /**
     * The Option objects are built once per instance and reused: each Options returned by
     * getOptions holds these same objects.
     */
    private Option token;
    private Option tokenFile;
    private Option proxy;
    private Option appName;
    private Option buildSessionId;
    private Option buildSessionIdFile;
    private Option buildName;
    private Option branchName;
    private Option report;

    /**
     * Each init method fills one field, and getOptions depends on every field having been set
     * here.
     */
    public ExternalReportOptions() {

        initToken();
        initTokenFile();
        initProxy();
        initAppName();
        initBuildSessionId();
        initBuildSessionIdFile();
        initBuildName();
        initBranchName();
        initReport();
    }

    /**
     * Returns a new Options on each call, so a caller can parse with it or extend it without
     * affecting other callers.
     */
    public Options getOptions() {

        Options options = new Options();

        CommonOptions commonModeOptions = new CommonOptions();
        // Common options go in first; Options keys entries by name, so an option added afterwards
        // under the same name replaces the common one.
        commonModeOptions.addCommonOptions(options);

        options.addOption(buildSessionId);
        options.addOption(buildSessionIdFile);
        options.addOption(buildName);
        options.addOption(branchName);

        options.addOption(token);
        options.addOption(tokenFile);
        options.addOption(proxy);
        options.addOption(appName);

        options.addOption(report);

        return options;
    }

    private void initToken() {

        // Nothing here makes token and tokenfile exclusive, so both can appear on one parsed
        // command line.
        token = Option.builder("token")
                .desc("Security token provided you by VelraDex. Should be used if not using customerid.")
                .hasArg().build();

    }

    private void initTokenFile() {

        tokenFile = Option.builder("tokenfile")
                .desc("Gets security token provided you by VelraDex from file.")
                .hasArg().build();

    }

    private void initProxy() {

        proxy = Option.builder("proxy")
                .desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333').")
                .hasArg().build();

    }

    private void initAppName() {

        appName = Option.builder("appname")
                .desc("Application name, case-sensitive.")
                .hasArg().build();

    }

    private void initBuildSessionId() {

        buildSessionId = Option.builder("buildsessionid")
                .desc("Build Session Id, case-sensitive.")
                .hasArg().build();

    }

    /**
     * buildsessionid and buildsessionidfile are independent and neither is required, so both may
     * be absent.
     */
    private void initBuildSessionIdFile() {

        buildSessionIdFile = Option.builder("buildsessionidfile")
                .desc("Path to a file with Build Session Id.")
                .hasArg().build();

    }

    private void initBuildName() {

        buildName = Option.builder("buildname")
                .desc("Build id, case-sensitive. Should be unique between builds.")
                .hasArg().build();
    }

    private void initBranchName() {
        branchName = Option.builder("branchname")
                .desc("Branch name, case-sensitive.")
                .hasArg().build();
    }

    /**
     * required() makes a parse of this set fail when -report is missing, and hasArg makes it take
     * the next token as the file path.
     */
    private void initReport() {
        report = Option.builder("report")
                .desc("A path to a json file with the report.")
                .required()
                .hasArg().build();
    }

}
