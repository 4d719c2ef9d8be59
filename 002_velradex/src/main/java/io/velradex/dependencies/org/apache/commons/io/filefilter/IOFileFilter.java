package io.velradex.dependencies.org.apache.commons.io.filefilter;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * This interface combines both Java <code>FileFilter</code> and
 * <code>FilenameFilter</code> into a single interface. This is required
 * if a filter has the combined behaviours of a <code>FileFilter</code>
 * and a <code>FilenameFilter</code>.
 */
public interface IOFileFilter extends FileFilter, FilenameFilter {

    /**
     * Checks to see if the File should be accepted by this filter.
     * 
     * @param file 
     *            the File to check
     * @return true if this file matches the test
     */
    @Override
    boolean accept(File file);

    /**
     * Checks to see if the File should be accepted by this filter.
     * 
     * @param dir 
     *            the directory File to check
     * @param name 
     *            the filename within the directory to check
     * @return true if this file matches the test
     */
    @Override
    boolean accept(File dir, String name);

}
