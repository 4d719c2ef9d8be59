/*
 * Holds the format strings used to build git command lines, along with the status letters and
 * token positions used when reading git output. Each format's %s takes a reference id and is
 * filled with String.format.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import lombok.experimental.UtilityClass;

@UtilityClass
public class GitCliConstants {
    public static int DIFF_MSG_TOKENS_MIN = 2;

    public static final String PRETTY_FMT_DELIMITER = "~~~";
    public static final String TAB = "\t";

    public static final String ADD = "A";
    public static final String DELETE = "D";
    public static final String MODIFIY = "M";
    public static final String RENAME = "R";

    /**
     * In git's three-dot diff form, changes are taken from the merge base of the reference and
     * HEAD up to HEAD.
     */
    private static final String DIFF_CMD_START = "diff %s...HEAD ";
    /**
     * -M50 reports renames at 50% similarity, and --name-status prints a status letter and a path.
     */
    private static final String DIFF_OPTIONS = "--no-merges -M50 --name-status";
    /**
     * -U0 drops context lines, and the lowercase filter excludes added and deleted files.
     */
    private static final String DIFF_RANGES_OPTIONS =  "--no-merges -M50 -U0 --diff-filter=ad";

    /**
     * The doubled %% survives String.format as a single %, which is git's placeholder. The six
     * fields appear in the order of the index constants below and are split by
     * PRETTY_FMT_DELIMITER.
     */
    private static final String LOG_PRETTY_FMT = "\"%%H~~~%%an~~~%%ae~~~%%ad~~~%%cd~~~%%s\"";
    private static final String LOG_PRETTY_OPTION = " --pretty=" + LOG_PRETTY_FMT;
    public static final int PRETTY_LOG_TOKENS_SIZE = 6;

    public static final int COMMIT_ID_TOKEN_INDEX = 0;
    public static final int AUTHOR_NAME_TOKEN_INDEX = 1;
    public static final int AUTHOR_MAIL_TOKEN_INDEX = 2;
    public static final int AUTHOR_DATE_TOKEN_INDEX = 3;
    public static final int COMMITTER_DATE_TOKEN_INDEX = 4;
    public static final int COMMIT_MSG_TOKEN_INDEX = 5;

    public static final String GIT_VERSION_CLI = "--version";
    /**
     * The two-dot range lists commits reachable from HEAD but not from the reference.
     */
    public static final String GIT_LOG_CLI_FMT = "log %s..HEAD --no-merges -M50 --name-status" + LOG_PRETTY_OPTION;

    public static final String GIT_DIF_CLI_FMT = DIFF_CMD_START + DIFF_OPTIONS;
    public static final String GIT_DIF_RANGES_CLI_FMT = DIFF_CMD_START + DIFF_RANGES_OPTIONS;
    public static final String CLI_ERROR_MSG = "cli errors:";
}
