package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.buildscanner.scm.git.GitFileNamesContainer;

/**
 * The HEAD tree files, looked up by the relative path of a scanned source file.
 */
public class GitFilesLookup extends GitFileNamesContainer {
}
