/*
 * Walks a root path and gathers the files whose names pass a pluggable name filter. Each public
 * entry point stores the root and filter in fields, then the private collect checks the filter,
 * applyFilter validates the root, and lookInFolder descends into subfolders when recursive is set.
 * Results go into one list kept by the instance and returned directly, so matches from earlier
 * calls on the same instance stay in it.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Collects all files that comply to a requested filter
 *
 */
public class FilesCollector {
    public static interface FileNameFilter {
        boolean matches(File other);
    }
    
    @AllArgsConstructor
    static class ExactMatchFilter implements FileNameFilter{
        private String exactMatch;
        
        @Override
        public boolean matches(File other) {
            // Compares only the last path segment and is case-sensitive: "Build.LOG" does not end
            // with ".log".
            return other.getName().endsWith(exactMatch);
        }
    }

    @AllArgsConstructor
    static class IgnoreCaseMatchFilter implements FileNameFilter{
        private String match;
        
        @Override
        public boolean matches(File other) {
            // Both sides are lowercased on each call, so "Build.LOG" matches ".log".
            return other.getName().toLowerCase().endsWith(match.toLowerCase());
        }
    }

    private String rootFolderName;
    private FileNameFilter filter;
    
    List<File> collected = new ArrayList<>();
    
    private static Logger LOG = LogFactory.getLogger(FilesCollector.class);
    
    /**
     * @param matchValue exact match (case sensitive) for the file names ending
     */
    public List<File> collectByExactMatchEnding(final String rootFolderName, final String matchValue, boolean recursive) {
        this.rootFolderName = rootFolderName;
        filter = new ExactMatchFilter(matchValue);
        return collect(recursive);
    }
    
    /**
     * @param matchValue exact match (ignoring case) for the file names ending
     */
    public List<File> collectByIgnoreCaseMatchEnding(final String rootFolderName, final String matchValue, boolean recursive) {
        this.rootFolderName = rootFolderName;
        filter = new IgnoreCaseMatchFilter(matchValue);
        return collect(recursive);
    }

    public List<File> collect(String rootFolderName, boolean recursive, FileNameFilter filter) {
        this.rootFolderName = rootFolderName;
        this.filter = filter;
        return collect(recursive);
    }

    private List<File> collect(boolean recursive) {
        // Without a filter nothing is scanned and the list is returned as it is.
        if(filter == null) {
            LOG.info("No filter was provided, cannot collect file names");
        } else {
            applyFilter(recursive);
        }
        
        return collected;
    }

    private void applyFilter(boolean recursive) {
        if(StringUtils.isNullOrEmpty(rootFolderName)) {
            LOG.info("The folder is not defined, cannot collect file names");
            return;
        }
        
        File rootFolder = new File(rootFolderName);
        if(!rootFolder.exists()) {
            LOG.info("Folder '{}' does not exist, cannot collect file names", rootFolderName);
            return;
        }
        
        // A root that is itself a file is tested alone rather than listed.
        if(rootFolder.isFile()) {
            if(filter.matches(rootFolder)) {
                collected.add(rootFolder);
            }
        } else {
            lookInFolder(rootFolder, recursive);
        }
    }

    private void lookInFolder(File folder, boolean recursive) {
        File[] children = folder.listFiles();
        // listFiles returns null when the path cannot be listed, for example on an I/O error, so
        // that folder adds nothing.
        if(children == null) {
            return;
        }
        
        for (File child : children) {
            // When recursive is false a subdirectory falls through to the filter, so a folder
            // whose name matches is collected like a file.
            if (child.isDirectory() && recursive) {
                lookInFolder(child, recursive);
            } else if (filter.matches(child)) {
                collected.add(child);
            }
        }
    }
}
