/*
 * Template for every mode's parser. parse runs the shared CommandLineParser against the subclass's
 * getOptions and passes the result to createArguments; subclasses supply those two methods and
 * getMode. Checks thrown from createArguments end in the same catch as syntax errors.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.HelpFormatter;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

/**
 * Parses the whole command line of one mode with that mode's options; a parse error prints the
 * error and the mode's help, and yields null.
 */
public abstract class ModeArgsParser<T extends ExecModeArguments> {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final Logger LOG = LogFactory.getLogger(ModeArgsParser.class);

    protected CommandLineParser parser;

    protected ModeArgsParser(CommandLineParser parser) {
        this.parser = parser;
    }

    public T parse(String[] args) {
        try {
            CommandLine cmdLine = parser.parse(getOptions(), args);
            return createArguments(cmdLine);
        } catch (Exception e) {
            CONSOLE_LOG.println("\n" + e.getMessage());
            LOG.error("Failed to parse the arguments of mode '{}': {}", getMode(), e.getMessage());
            displayHelpView();
            // Null is the failure signal: App.run checks for it and ends without creating an
            // executor.
            return null;
        }
    }

    public void displayHelpView() {
        // The help uses the same getOptions as parsing, so it lists exactly the options the mode
        // accepts; the final true adds a generated usage line.
        new HelpFormatter().printHelp("\njava -jar velradex-build-scanner.jar", "", getOptions(), "", true);
    }

    protected abstract T createArguments(CommandLine cmdLine) throws Exception;

    protected abstract Options getOptions();

    public abstract ModesOptions.ExecMode getMode();
}
