/*
 * Parses argument arrays through CommandParserFactory, which picks a parser from the arguments.
 * Each test checks the typed arguments object that parser returns, or null when there is nothing
 * to run. The sl.* properties set here are cleared after each test so they do not leak into
 * others.
 */
package io.velradex.onpremise.agents.testlistener.cli;

import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.StartTestsExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.UploadReportsArguments;
import io.velradex.onpremise.agents.testlistener.cli.parsers.CommandParserFactory;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The command line rules: which command a line names, required options, and sl.* overrides. */
public class CommandParsingTest {

    private static Object parse(String... args) {
        return new CommandParserFactory().getCommandParser(args).parse();
    }

    @After
    public void clearProperties() {
        System.clearProperty("sl.labId");
        System.clearProperty("sl.token");
    }

    @Test
    public void systemPropertiesOverrideTheOptionsAndEmptyOnesDoNot() {
        System.setProperty("sl.labId", "lab-from-property");
        System.setProperty("sl.token", "");
        // sl.labId beats -labid, but the empty sl.token does not replace -token "T". With no
        // -testStage given, the stage defaults to "Unit Tests".
        StartTestsExecutionArguments start = (StartTestsExecutionArguments) parse("start", "-token", "T", "-labid", "lab-from-option");
        assertEquals("lab-from-property", start.getCommonArguments().getLabId());
        assertEquals("T", start.getBaseArguments().getToken());
        assertEquals("Unit Tests", start.getTestStage());

        System.clearProperty("sl.labId");
        // With sl.labId cleared, -environment supplies the lab id. -reportFile may repeat, with
        // each value kept in order, and "FALSE" is read as false.
        UploadReportsArguments upload = (UploadReportsArguments) parse("uploadReports", "-environment", "old-lab",
                "-reportFile", "a.xml", "-reportFile", "b.xml", "-hasMoreRequests", "FALSE");
        assertEquals("old-lab", upload.getCommonArguments().getLabId());
        assertArrayEquals(new String[] {"a.xml", "b.xml"}, upload.getReportFiles());
        assertFalse(upload.getHasMoreRequests());

        // -createProperties is a flag that takes no value; its presence alone sets
        // isCreateProperties.
        InstallArguments install = (InstallArguments) parse("install", "-folder", "/opt/tomcat", "-createProperties");
        assertEquals("/opt/tomcat", install.getFolder());
        assertTrue(install.isCreateProperties());
    }

    @Test
    public void helpVersionMistakesAndMissingRequiredOptionsGiveNothingToRun() {
        assertNull(parse());
        assertNull(parse("-h"));
        assertNull(parse("-v"));
        assertNull(parse("start", "-h"));
        // begin is no command; externalReport and install each lack a required option here; end is
        // given an option it does not know.
        assertNull(parse("begin", "-token", "T"));
        assertNull(parse("externalReport", "-token", "T"));
        assertNull(parse("install", "-createProperties"));
        assertNull(parse("end", "-nosuchoption"));
    }
}
