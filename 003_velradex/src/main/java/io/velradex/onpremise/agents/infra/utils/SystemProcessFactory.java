/*
 * Starts an external operating-system process from a command array, optionally in a given working
 * directory, and returns the started Process wrapped in an Optional. Both overloads validate the
 * array through Precondition, log the command, and build a ProcessBuilder whose first element is
 * the program and whose remaining elements are its arguments. A launch IOException is logged as a
 * warning and turned into an empty Optional instead of being propagated.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;

import io.velradex.dependencies.org.slf4j.Logger;

public class SystemProcessFactory {
    private static Logger LOG = LogFactory.getLogger(SystemProcessFactory.class);

    /**
     * Callers must check the Optional: an empty result means start() threw IOException, for
     * example because the program named in element zero could not be found.
     */
    public static Optional<Process> createProcess(String[] commandToExecute) {
        Precondition.checkNotNull(commandToExecute, "command can not be null");
        Precondition.checkArrayNotEmpty(commandToExecute, "command can not be empty string");
        LOG.info("Executing command: '{}'", Arrays.asList(commandToExecute));

        ProcessBuilder processBuilder = new ProcessBuilder(commandToExecute);
        try {
            return Optional.of(processBuilder.start());
        } catch (IOException e) {
            LOG.warn("Could not execute the command '{}'", Arrays.asList(commandToExecute), e);
        }
        return Optional.empty();
    }

    public static Optional<Process> createProcess(String[] commandToExecute, String workDir) {
        Precondition.checkNotNull(commandToExecute, "command can not be null");
        Precondition.checkArrayNotEmpty(commandToExecute, "command can not be empty string");
        Precondition.checkNotNull(workDir, "'workDir' can not be null");
        LOG.info("Executing command: '{}' ind directory '{}'", Arrays.asList(commandToExecute), workDir);

        ProcessBuilder processBuilder = new ProcessBuilder(commandToExecute);
        // The directory is not checked for existence here; if it does not exist, start() throws an
        // IOException and the method returns an empty Optional.
        processBuilder.directory(new File(workDir));
        try {
            return Optional.of(processBuilder.start());
        } catch (IOException e) {
            LOG.warn("Could not execute the command '{}' in dir '{}'", Arrays.asList(commandToExecute), workDir, e);
        }
        return Optional.empty();
    }

}
