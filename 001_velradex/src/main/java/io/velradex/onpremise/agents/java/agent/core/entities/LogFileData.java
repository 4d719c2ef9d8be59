/*
 * An immutable holder for one log file's absolute path and content, plus its position among
 * totalFiles files. All four values are fixed at construction and returned as given, with no check
 * tying position to totalFiles.
 */
package io.velradex.onpremise.agents.java.agent.core.entities;

public class LogFileData {
    private final int totalFiles;
    private final int position;
    private final String absolutePath;
    private final String content;

    public LogFileData(int totalFiles, int position, String absolutePath, String content) {
        this.totalFiles = totalFiles;
        this.position = position;
        this.absolutePath = absolutePath;
        this.content = content;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public int getPosition() {
        return position;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getContent() {
        return content;
    }
}
