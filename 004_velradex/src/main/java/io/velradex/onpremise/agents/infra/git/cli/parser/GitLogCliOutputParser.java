package io.velradex.onpremise.agents.infra.git.cli.parser;

import static io.velradex.onpremise.agents.infra.git.cli.commands.GitCliConstants.*;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.GitCommitData;
import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData.CommitParseData;
import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData.FileDiffsParseData;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Parses the output of GitCliConstants.GIT_LOG_CLI_FMT: a commit line
 * "hash~~~author~~~mail~~~author-date~~~committer-date~~~subject" (in the quotes of the
 * --pretty argument, which reach git as they are), then the --name-status lines of that commit.
 */
public class GitLogCliOutputParser {
    // git's default date format, e.g. "Sat Dec 12 12:52:33 2026 +0000"
    private static final String GIT_DATE_FORMAT = "EEE MMM d HH:mm:ss yyyy Z";
    private static final String QUOTE = "\"";

    private final GitWorkMonitor gitWorkMonitor;
    private final FileDiffsParser fileDiffsParser;

    public GitLogCliOutputParser(GitWorkMonitor gitWorkMonitor) {
        this.gitWorkMonitor = gitWorkMonitor;
        this.fileDiffsParser = new FileDiffsParser(gitWorkMonitor);
    }

    /**
     * Returns the data of a commit line, or of a file line together with the commit of the lines
     * before it; null for a blank or unparsable line.
     */
    public CommitLineParseData parseLine(String line, CommitLineParseData currentCommitParseData) {
        // Blank lines are skipped without a warning.
        if (line.trim().isEmpty()) {
            return null;
        }

        // The limit keeps the last token, the subject, whole even when it contains the delimiter.
        // A line with fewer tokens is taken as a file line.
        String[] tokens = unquote(line).split(PRETTY_FMT_DELIMITER, PRETTY_LOG_TOKENS_SIZE);
        if (tokens.length == PRETTY_LOG_TOKENS_SIZE) {
            return new CommitLineParseData(parseCommit(tokens));
        }

        // A file line needs a commit line before it.
        if (currentCommitParseData == null) {
            gitWorkMonitor.addWarning(String.format("Skipping git-log line '%s' - no commit line before it", line));
            return null;
        }
        FileDiffsParseData fileParseData = fileDiffsParser.parse(line);
        if (fileParseData == null) {
            return null;
        }
        // Shares the current CommitParseData; the file data is new for each line.
        return new CommitLineParseData(currentCommitParseData.getCommitParseData(), fileParseData);
    }

    private CommitParseData parseCommit(String[] tokens) {
        GitCommitData commitData = new GitCommitData(
                tokens[COMMIT_ID_TOKEN_INDEX],
                parseDate(tokens[AUTHOR_DATE_TOKEN_INDEX]),
                parseDate(tokens[COMMITTER_DATE_TOKEN_INDEX]),
                tokens[COMMIT_MSG_TOKEN_INDEX],
                -1);
        return new CommitParseData(commitData, tokens[AUTHOR_NAME_TOKEN_INDEX], tokens[AUTHOR_MAIL_TOKEN_INDEX]);
    }

    private long parseDate(String date) {
        try {
            // A new SimpleDateFormat on each call, since the class is not thread-safe. Locale.US
            // lets English day and month names parse under any default locale.
            return new SimpleDateFormat(GIT_DATE_FORMAT, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            gitWorkMonitor.addWarning(String.format("Failed to parse git-log date '%s'", date));
            // 0, the epoch, stands in for an unparsable date. The commit is still kept.
            return 0;
        }
    }

    private static String unquote(String line) {
        // length > 1 keeps a lone quote as it is, because substring(1, 0) would throw.
        if (line.length() > 1 && line.startsWith(QUOTE) && line.endsWith(QUOTE)) {
            return line.substring(1, line.length() - 1);
        }
        return line;
    }
}
