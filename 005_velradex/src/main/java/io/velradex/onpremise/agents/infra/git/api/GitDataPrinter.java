/*
 * Builds log text for Git data at two levels of detail: a short summary of SCM data, head commit,
 * list sizes and file counts per module, and at debug level a full listing of module files, commit
 * details and contributors. The printers are shared static instances, and the toString methods of
 * the diff types call back into them, so changing a format here also changes how those objects
 * print.
 */
package io.velradex.onpremise.agents.infra.git.api;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.BuildDiff;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffs;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffsMap;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.ModuleFiles;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GitData;
import io.velradex.onpremise.agents.infra.git.utils.GitUtils;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;
import io.velradex.onpremise.agents.infra.logging.Printer;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.List;
import java.util.Map;

public class GitDataPrinter {
    /**
     * None of the printer classes has fields, so a single instance of each is reused, including by
     * the toString methods in GitDiffsTypes.
     */
    public final static GitDataShortPrinter GIT_DATA_SHORT_PRINTER = new GitDataShortPrinter();
    public final static GitDataFullPrinter  GIT_DATA_FULL_PRINTER = new GitDataFullPrinter();
    public final static ModuleFilesListPrinter MODULE_FILES_LIST_PRINTER = new ModuleFilesListPrinter();


    public static class GitDataShortPrinter implements Printer<GitData> {

        @Override
        public String toString(GitData value)  {
            // GitUtils.shortId shortens the head commit id, and the build diff summary goes last
            // through the BuildDiff overload below.
            return String.format("%s, %nheadCommit=%s, commits size=%s, contributors size=%s, %s",
                    value.getScmData(),
                    GitUtils.shortId(value.getHeadCommit()),
                    value.getCommitDetails().size(),
                    value.getContributors().size(),
                    toString(value.getBuildDiff()));
        }

        public String toString(BuildDiff value) {
            return String.format(
                    "refCommit=%s, diffDone=%s, %s",
                    value.getRefCommit(), value.isDiffDone(), toStringModulesShort(value.getModules()));
        }

        /**
         * Modules are appended with no separator between them, so two modules print as one
         * continuous run of text.
         */
        public String toStringModulesShort(List<ModuleFiles> value){
            StringBuilder buf = new StringBuilder();
            for (ModuleFiles entry : value) {
                buf.append(String.format("files size=%s, module '%s'", entry.getFiles().size(), entry.getModuleDirectory()));
            }
            return buf.toString();
        }

    }

    /**
     * The short summary is always written; the full listing is appended only when the level equals
     * DEBUG, so every other level gets the summary alone.
     */
    public static String toString(Level logLevel, GitData gitData) {
        StringBuilder buf = new StringBuilder();
        buf.append(ToStringFormatter.toString(GIT_DATA_SHORT_PRINTER, gitData));
        if (logLevel == Level.DEBUG){
            buf.append(LogLevelToStringFormatter.toString(logLevel, GIT_DATA_FULL_PRINTER, gitData));
        }
        return buf.toString();
    }


    public static class GitDataFullPrinter implements Printer<GitData> {

        @Override
        public String toString(GitData value) {
            StringBuilder buf = new StringBuilder();
            // Each section starts with a platform line separator, so it begins on its own line
            // after the short summary.
            buf.append(
                    String.format("%ndetails: %s", ToStringFormatter.toString(GitDataPrinter.MODULE_FILES_LIST_PRINTER, value.getBuildDiff().getModules())));
            buf.append(String.format("%ncommitLogData:%s",
                    ToStringFormatter.toString(value.getCommitDetails())));
            buf.append(String.format("%ncontributors:%s",
                    ToStringFormatter.toString(value.getContributors())));

            return buf.toString();
        }
    }

    public static class ModuleFilesListPrinter implements Printer<List<ModuleFiles>> {

        @Override
        public String toString(List<ModuleFiles> value) {
            StringBuilder buf = new StringBuilder();
            // An empty module list prints the word empty instead of an empty string.
            if (value.isEmpty()) {
                buf.append("empty");
            }
            else {
                for (ModuleFiles module : value) {
                    buf.append(toString(module));
                }
            }
            return buf.toString();
        }

        /**
         * Formatting the file map goes through the FileDiffsMap overload below, so the module line
         * goes on with the map size and its numbered entries.
         */
        public String toString(ModuleFiles value) {
            return String.format("module '%s' - files%s",
                   value.getModuleDirectory(),
                   toString(value.getFiles()));
        }

        /**
         * The header shows the map size in parentheses. Entries are numbered from 1 in a
         * left-aligned column five wide, with a newline after every entry except the last. Two
         * files print as (2): followed by [1    ] 'a.java', ... and [2    ] 'b.java', ... on the
         * next line, in HashMap order, which is not sorted.
         */
        public String toString(FileDiffsMap value){
            StringBuilder buf = new StringBuilder();
            buf.append(String.format("(%s):%n", value.size()));
            int ctr = 0;
            for (Map.Entry<String, FileDiffs> entry : value.entrySet()) {
                buf.append(String.format("[%-5d] '%s', %s", ++ctr, entry.getKey(), entry.getValue()));
                if (ctr < value.size()) {
                    buf.append("\n");
                }
            }
            return buf.toString();
        }

    }
}
