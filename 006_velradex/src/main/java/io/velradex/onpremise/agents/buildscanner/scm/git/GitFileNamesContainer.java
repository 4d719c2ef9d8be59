/*
 * Indexes repository file paths by their bare file name, so that a scanned path can be mapped back
 * to the full path stored in git. Paths are added one at a time, and each is appended to the list
 * kept under its last path segment. A lookup takes the candidate list for a name and returns the
 * first entry that contains the requested path.
 */
package io.velradex.onpremise.agents.buildscanner.scm.git;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class GitFileNamesContainer {

    private static final String SLASH = "/";

    @Getter
    @Setter
    private Map<String, List<String>> treeFilesMap = new HashMap<>();

    public void addGitFile(String filePathName) {
        String fileName = extractFileName(filePathName);
        putEntry(fileName, filePathName);
    }

    public String getMatchingFile(String pathNameLookup) {
        String lookupName = extractFileName(pathNameLookup);
        return getMatchingGitFolder(lookupName, pathNameLookup);
    }

    public Set<String> getFileNames() {
        return treeFilesMap.keySet();
    }

    /**
     * Counts stored paths, not distinct names, so a path added twice counts twice.
     */
    public int getSize() {
        int cnt = 0;
        for(String key: treeFilesMap.keySet()){
            cnt += treeFilesMap.get(key).size();
        }
        return cnt;
    }

    private void putEntry(String fileName, String fileFolder) {
        if (treeFilesMap.containsKey(fileName)) {
            treeFilesMap.get(fileName).add(fileFolder);
        }
        else {
            List<String> folders = new ArrayList<>();
            folders.add(fileFolder);
            treeFilesMap.put(fileName, folders);
        }
    }

    private String getMatchingGitFolder(String lookupName, String lookupFolder) {
        if (treeFilesMap.containsKey(lookupName)) {
            for (String f : treeFilesMap.get(lookupName)) {
                // This is a substring test: looking up 'a/Foo.java' matches 'mod/src/a/Foo.java',
                // and the first hit in insertion order wins.
                if (f.indexOf(lookupFolder) != -1) {
                    return f;
                }
            }
        }
        return null;
    }

    private String extractFileName(String filePathName) {
        // Null or empty input maps to the empty-string key.
        if(StringUtils.isNullOrEmpty(filePathName)){
            return "";
        }

        int lastSlashIndex = filePathName.lastIndexOf(SLASH);
        if (lastSlashIndex != -1) {
            return filePathName.substring(lastSlashIndex + 1);
        } else {
            return filePathName;
        }
    }


}
