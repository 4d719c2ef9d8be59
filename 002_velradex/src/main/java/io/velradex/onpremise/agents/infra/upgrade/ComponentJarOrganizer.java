/*
 * Prunes old agent jars from a folder. Files named "sl-*.jar" have a version read from their names
 * and are grouped by that version in a TreeMap sorted by Version. When more than two distinct
 * versions are found, the two highest are dropped from the map and every file under each remaining
 * version is deleted. Files with unparsable versions, non-matching names and subfolders are left
 * alone.
 */
package io.velradex.onpremise.agents.infra.upgrade;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.version.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ComponentJarOrganizer {

    /**
     * How many of the highest versions are kept, and also the count rearrangeJars must exceed
     * before any deletion starts.
     */
    static final int VERSIONS_HISTORY_TO_SAVE_BESIDE_RECOMMENDED = 2;

    private ConsoleLogger consoleLog = LogFactory.createConsoleLogger();

    public ComponentJarOrganizer() {
    }

    public ComponentJarOrganizer(String consoleTag) {
    }

    /**
     * With versions 1.0, 1.1, 1.2 and 1.3, files for 1.2 and 1.3 stay and files for 1.0 and 1.1
     * are deleted; with two or fewer versions nothing is deleted.
     */
    public void rearrangeJars(String jarsFolder) {
        File folder = new File(jarsFolder);
        File[] filesInFolder = folder.listFiles();

        // listFiles gives null when the path is not a directory or cannot be read.
        if (filesInFolder == null) {
            consoleLog.warning("Unable to rearrange the cache folder since 'filesInFolder' is null.");
            return;
        }

        TreeMap<Version, List<File>> versions = sortByVersions(filesInFolder);
        // This check keeps lastKey in filterVersionsToDelete from running on an empty map, where
        // it would throw NoSuchElementException.
        if (versions.size() > VERSIONS_HISTORY_TO_SAVE_BESIDE_RECOMMENDED) {
            deleteOlderVersions(versions);
        }
    }

    public void tryDeleteFile(File oldAgent, String descriptor){
        try {
            // A false result returns silently; only thrown exceptions are logged, and the
            // descriptor appears only in that message.
            if (!oldAgent.delete()) {
                return;
            }
        } catch (Exception e) {
            consoleLog.error("Failed to delete " + descriptor + ": '" + oldAgent.getAbsolutePath() + "'. Error: '" + e.getMessage() + "'.");
        }
    }

    private void deleteOlderVersions(TreeMap<Version, List<File>> versions) {
        // The filter changes the passed map in place and returns the same map.
        versions = filterVersionsToDelete(versions);
        Iterator<Map.Entry<Version, List<File>>> it = versions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Version, List<File>> pair = it.next();
            List<File> agentsToDelete = pair.getValue();

            for (File agent : agentsToDelete) {
                tryDeleteFile(agent,"old agent");
            }
        }
    }


    private TreeMap<Version, List<File>> sortByVersions(File[] filesInFolder) {
        TreeMap<Version, List<File>> versionsTree = new TreeMap<>();

        for (File f : filesInFolder) {
            if ((f != null) && (f.isFile())) {
                String filename = f.getName();
                boolean isAgentJar = (filename.startsWith("sl-") && filename.endsWith(".jar"));
                if (isAgentJar) {
                    String detectedVersion = detectVersionFromAgentFileName(filename);
                    // Files whose name yields no valid version are skipped, so they are never
                    // deleted.
                    if (Version.isValidVersion(detectedVersion)) {

                        Version v = new Version(detectedVersion);
                        addToVersionsTree(versionsTree, v, f);
                    }
                }
            }
        }
        return versionsTree;
    }


    private TreeMap<Version, List<File>> filterVersionsToDelete(TreeMap<Version, List<File>> versions) {
        for (int i = 0; i < VERSIONS_HISTORY_TO_SAVE_BESIDE_RECOMMENDED; i++) {
            // Each pass removes the current highest key, so after the loop only the older versions
            // remain.
            versions.remove(versions.lastKey());
        }
        return versions;
    }

    private String detectVersionFromAgentFileName(String fileName) {
        // Every occurrence of either component artifact followed by a hyphen is removed, then
        // ".jar"; what remains must pass isValidVersion in sortByVersions.
        fileName = fileName.replace(Component.BUILD_SCANNER_COMPONENT_NAME.getComponentArtifact() + "-", "");
        fileName = fileName.replace(Component.TEST_LISTENER_COMPONENT_NAME.getComponentArtifact() + "-", "");

        return fileName.replace(".jar", "");
    }

    /**
     * Files that share a version are kept in one list, so they are kept or deleted together.
     */
    private void addToVersionsTree(TreeMap<Version, List<File>> versionsTree, Version version, File agent) {
        List<File> listToAdd = lookVersionInTree(versionsTree, version);
        if (listToAdd != null) {
            listToAdd.add(agent);
        } else {
            List<File> filesRelatedToVersion = new ArrayList<File>();
            filesRelatedToVersion.add(agent);
            versionsTree.put(version, filesRelatedToVersion);
        }
    }

    private List<File> lookVersionInTree(TreeMap<Version, List<File>> versionsTree, Version version) {
        // Matching goes through Version.equals by a linear scan instead of a TreeMap lookup, which
        // would use the map's ordering.
        for (Version v : versionsTree.keySet()) {
            if (v.equals(version)) {
                return versionsTree.get(v);
            }
        }
        return null; // Didn't find this version in tree
    }

}
