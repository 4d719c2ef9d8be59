/*
 * Formats the debug data of a collection pass as text, either as a count per status or as the full
 * file lists.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.GitDiffStatus;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes.DebugData;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.List;

public class InternalTypesPrinter {
    public static final DebugDataPrinter DEBUG_DATA_PRINTER = new DebugDataPrinter();

    public static class DebugDataPrinter {

        public String toStringShort(DebugData value) {
            StringBuilder buf = new StringBuilder();
            // Every status gets a count, even when it has no files; with two added files the text
            // holds "2 added, ", and it ends with the ignored git-log count.
            for (GitDiffStatus status : GitDiffStatus.values()) {
                buf.append(String.format("%s %s, ", value.count(status), status));
            }
            buf.append(String.format("%s ignored in git-log", value.getIgnoredInLogFiles().size()));
            return buf.toString();
        }

        public String toStringFullData(DebugData value) {
            StringBuilder buf = new StringBuilder();
            for (GitDiffStatus status : GitDiffStatus.values()) {
                List<String> files = value.getFilesByStatus().get(status);
                // Statuses with no files are left out here, unlike in the short form.
                if (files != null) {
                    // Each status begins a new line, with its name in upper case; %n gives the
                    // platform line separator.
                    buf.append(String.format("%n%s %s", status.name().toUpperCase(), ToStringFormatter.toString(files)));
                }
            }
            // The ignored line appears only when at least one git-log file was not a diff file.
            if (!value.getIgnoredInLogFiles().isEmpty()) {
                buf.append(String.format("%nIGNORED IN GIT-LOG %s", ToStringFormatter.toString(value.getIgnoredInLogFiles())));
            }
            return buf.toString();
        }
    }
}
