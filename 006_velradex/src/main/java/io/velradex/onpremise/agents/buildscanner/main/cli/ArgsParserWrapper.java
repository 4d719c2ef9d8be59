/*
 * Turns a command-line argument array into a mode-specific arguments object. A first, lenient pass
 * over the shared mode options finds which single exec-mode flag was given. The whole original
 * array then goes to the parser registered for that mode, while HELP prints every registered
 * parser's help instead. All mode parsers share the one DefaultParser created in the constructor.
 * The failures handled here print guidance and return null to the caller.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions.ExecMode;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.DefaultParser;
import io.velradex.dependencies.org.apache.commons.cli.HelpFormatter;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.dependencies.org.slf4j.Logger;

@lombok.Data
public class ArgsParserWrapper {

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static Logger LOG = LogFactory.getLogger(ArgsParserWrapper.class);

    private Map<ExecMode, ModeArgsParser<?>> argsParsers;
    private CommandLineParser parser;


    public ArgsParserWrapper() {
        this.argsParsers = new HashMap<>();
        parser = new DefaultParser();

        // SCAN and MODULES reuse one parser class, each told which mode it serves, and so do the
        // two component modes below; a mode with no entry here makes parseArgs return null.
        argsParsers.put(ExecMode.SCAN, new ScanModeArgsParser(parser, ExecMode.SCAN));
        argsParsers.put(ExecMode.MODULES, new ScanModeArgsParser(parser, ExecMode.MODULES));
        argsParsers.put(ExecMode.CONFIG, new ConfigModeArgsParser(parser));
        argsParsers.put(ExecMode.PRCONFIG, new PrConfigModeArgsParser(parser));
        argsParsers.put(ExecMode.POM, new PomIntegrationArgsParser(parser));
        argsParsers.put(ExecMode.RESTORE, new PomRestoreArgsParser(parser));
        argsParsers.put(ExecMode.GRADLE_INTEGRATE, new GradleIntegrationArgsParser(parser));
        argsParsers.put(ExecMode.GRADLE_RESTORE, new GradleRestorationArgsParser(parser));
        argsParsers.put(ExecMode.BUILDEND, new BuildendArgsParser(parser));
        argsParsers.put(ExecMode.COMPONENT_UPDATE, new ComponentModeArgsParser(parser, ExecMode.COMPONENT_UPDATE));
        argsParsers.put(ExecMode.COMPONENT_DELETE, new ComponentModeArgsParser(parser, ExecMode.COMPONENT_DELETE));
    }

    /**
     * Detects the requested exec mode and parses the user arguments with the matching parser
     *
     * @param args the args user provided in an array of string format
     */
    public ExecModeArguments parse(String[] args) {
        ModesOptions mo = new ModesOptions();
        Options options = mo.getOptions();

        CommandLine cmdLine;
        try {
            // Passing true as stopAtNonOption makes Commons CLI stop at the first unrecognized
            // token instead of failing, so mode-specific flags that ModesOptions does not define
            // don't abort this detection pass.
            cmdLine = parser.parse(options, args, true);
        } catch (Exception e) {
            // The parse error goes to both console and log, then the list of modes is shown and
            // the caller gets null.
            CONSOLE_LOG.println("\n" + e.getMessage());
            LOG.error(e.getMessage());
            displayNoModeSelectedView(options);
            return null;
        }

        ExecMode execMode = detectExecMode(cmdLine);

        // Null covers both no mode flag and more than one mode flag.
        if (execMode == null) {
            displayNoModeSelectedView(options);
            return null;
        }

        return parseArgs(args, execMode);
    }

    /**
     * Walks every ExecMode in declaration order and keeps the single one whose option is present;
     * a second match returns null at once, so passing both a scan and a config flag is treated
     * like passing none.
     */
    private ExecMode detectExecMode(CommandLine cmdLine) {
        ExecMode detected = null;
        for (ExecMode e : ExecMode.values()) {
            if (cmdLine.hasOption(e.getValue())) {
                if (detected != null) {
                    return null;
                } else {
                    detected = e;
                }
            }
        }
        return detected;
    }

    private ExecModeArguments parseArgs(String[] args, ExecMode execMode) {

        ExecModeArguments execArgs = null;

        // HELP is checked before the map lookup and leaves execArgs null, so after the help text
        // the caller receives null.
        if (execMode == ExecMode.HELP) {
            displayHelpView();
        } else {

            ModeArgsParser<?> argsParser = argsParsers.get(execMode);

            if (argsParser != null) {
                // The full original args go to the mode parser, not what the detection pass left
                // over, so that parser sees the mode flag again.
                execArgs = argsParser.parse(args);
            }

        }
        if (execArgs != null) {
            LOG.debug("Created from cli: {}", execArgs);
        }
        return execArgs;
    }


    protected void displayHelpView() {
        // Sections print in HashMap iteration order, which is not fixed, and SCAN and MODULES each
        // print their own.
        for (ModeArgsParser<?> argsParser : argsParsers.values()) {
            argsParser.displayHelpView();
        }
    }

    protected void displayNoModeSelectedView(Options options) {
        CONSOLE_LOG.info("mode argument is missing; please provide one of the following modes:{}\n", Arrays.asList(ExecMode.values()));
        // autoUsage true makes the formatter build the usage line from the mode options, with the
        // given text as the command-line syntax.
        new HelpFormatter().printHelp("Type '-help' for more information.", "", options, "", true);
    }

}
