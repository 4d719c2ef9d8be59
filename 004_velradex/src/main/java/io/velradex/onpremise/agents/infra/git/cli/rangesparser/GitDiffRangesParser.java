/*
 * Turns unified git diff text into a list of FileDiffRanges, one entry per file section.
 * parse(InputProvider) slides a ParsingWindow forward one line at a time and asks the current
 * ParserState for the next state. It then acts on the new state: it takes the target file name
 * from a '+++' line, adds a from/to range pair for each hunk header, or closes the current entry,
 * which is kept only when it is not empty. The byte-array and File overloads wrap their input in a
 * line reader and feed the same loop. Problems that do not stop parsing go to the GitWorkMonitor
 * as warnings.
 */
package io.velradex.onpremise.agents.infra.git.cli.rangesparser;

import io.velradex.onpremise.agents.infra.git.api.FileDiffRanges;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import io.velradex.dependencies.org.slf4j.Logger;

/**
Parses git diff output to provide file diff ranges.
 */
@AllArgsConstructor
@Getter
@Setter
public class GitDiffRangesParser {

    private static Logger LOG = LogFactory.getLogger(GitDiffRangesParser.class);

    /**
     * Joined directly to WRONG_RANGE_FMT in addInvalidRangeWarning; the combined string has a
     * single %s, which is filled with the rejected line.
     */
    private static final String SKIPPED_RANGE_LINE_MSG = "Skipped invalid range line:";
    private static final String WRONG_RANGE_FMT = "no line ranges found in the range start line: '%s'. Expected something like '-1,5 +3,5'.";
    private static final String ILLEGAL_PARSE_STATE_FMT = "Illegal parser state '%s";

    /**
     * Receives every warning raised by the parser or its states. Static fields are excluded, so
     * Lombok's all-args constructor takes this as its only argument.
     */
    private GitWorkMonitor gitWorkMonitor;


    /**
     * Reads lines until the provider returns null. An IllegalStateException, thrown when a '---'
     * line is not followed by '+++', propagates out of the loop.
     */
    public List<FileDiffRanges> parse(InputProvider inputProvider) {
        LOG.trace("Start parsing...");
        ParsingWindow window = new ParsingWindow(inputProvider);
        ParserState state = ParserState.INITIAL;
        List<FileDiffRanges> parsedDiffs = new ArrayList<>();
        // Accumulator for the file section being parsed. TO_FILE and RANGE_START lines write into
        // it, and NEXT_HEADER or END replace it with a fresh one.
        FileDiffRanges currentDiff = new FileDiffRanges();

        String currentLine;
        while ((currentLine = window.slideForward()) != null) {
            // The transition is computed before the switch, so the switch acts on the state this
            // line has just entered. For example, a '+++ b/x' line after '---' enters TO_FILE and
            // is parsed as the file name.
            state = state.nextState(this, window);
            switch (state) {
                case INITIAL:
                case HEADER:
                case FROM_FILE:
                    inputProvider.notifyRelevantLine(currentLine);
                    break;
                // There is no break here. A new 'diff --git' header is reported and then falls
                // through to END, so the previous file's entry is closed before the next one
                // starts.
                case NEXT_HEADER:
                    inputProvider.notifyRelevantLine(currentLine);
                case END:
                    // This is the only place entries are added to the result, when NEXT_HEADER or
                    // END is entered.
                    if (currentDiff.isEmpty() == false)
                        parsedDiffs.add(currentDiff);
                    currentDiff = new FileDiffRanges();
                    break;
                case DIFF_LINE_TO_SKIP:
                    break;
                case TO_FILE:
                    inputProvider.notifyRelevantLine(currentLine);
                    parseToFile(currentDiff, currentLine);
                    break;
                case RANGE_START:
                    inputProvider.notifyRelevantLine(currentLine);
                    parseDiffRanges(currentDiff, currentLine);
                    break;
                // Not reached by any of the eight states ParserState defines.
                default:
                    addInvalidLineWarning(String.format(ILLEGAL_PARSE_STATE_FMT, state));
            }
        }
        LOG.trace("Parsed: {}", parsedDiffs);
        return parsedDiffs;
    }

    public List<FileDiffRanges> parse(byte[] bytes) {
        // Adapts an in-memory diff to InputProvider. The bytes are decoded with the platform
        // default charset.
        class ByteInputProvider implements InputProvider {

            private BufferedReader reader;

            public ByteInputProvider(byte[] bytes) {
                InputStream input = new ByteArrayInputStream(bytes);
                this.reader = new BufferedReader(new InputStreamReader(input));
            }

            @SneakyThrows
            @Override
            public String readLine() {
                return this.reader.readLine();
            }

            @Override
            public void notifyRelevantLine(String line) {
                // Not used for byte input
            }
        }
        return parse(new ByteInputProvider(bytes));
    }

    public List<FileDiffRanges> parse(File file) throws Exception {
        // Works like the byte provider but reads a file; close() releases the underlying stream.
        class FileInputProvider implements InputProvider {

            private BufferedReader reader;
            private FileInputStream input;


            public FileInputProvider(File file) throws Exception {
                this.input = new FileInputStream(file);
                this.reader = new BufferedReader(new InputStreamReader(this.input));
            }

            @SneakyThrows
            @Override
            public String readLine() {
                return this.reader.readLine();
            }

            @Override
            public void notifyRelevantLine(String line) {
                // Not used for file input
            }

            public void close() throws Exception {
                this.input.close();
            }
        }

        // Stays null if the constructor throws, for example for a missing file, so finally closes
        // only a stream that was actually opened. It does so whether parse returns or throws.
        FileInputProvider inputProvider = null;
        try {
            inputProvider = new FileInputProvider(file);
            return parse(inputProvider);
        } finally {
            if (inputProvider != null) {
                inputProvider.close();
            }
        }
    }

    /**
     * The pattern's first pair is the old-file range and the second pair is the new-file range. An
     * omitted count defaults to 1, so '@@ -10,3 +12 @@' yields from (10, 3) and to (12, 1). A
     * digit run beyond int range makes Integer.valueOf throw NumberFormatException.
     */
    private void parseDiffRanges(FileDiffRanges currentFileDiff, String currentLine) {
        Matcher matcher = ParserMatcher.LINE_RANGE_PATTERN.matcher(currentLine);
        if (matcher.matches()) {
            String range1Start = matcher.group(1);
            String range1Count = (matcher.group(2) != null) ? matcher.group(2) : "1";
            FileDiffRanges.Range fromRange = new FileDiffRanges.Range(Integer.valueOf(range1Start),
                    Integer.valueOf(range1Count));
            String range2Start = matcher.group(3);
            String range2Count = (matcher.group(4) != null) ? matcher.group(4) : "1";
            FileDiffRanges.Range toRange = new FileDiffRanges.Range(Integer.valueOf(range2Start),
                    Integer.valueOf(range2Count));

            FileDiffRanges.DiffRanges diffRanges = new FileDiffRanges.DiffRanges(fromRange, toRange);
            currentFileDiff.getDiffRanges().add(diffRanges);
        } else {
            addInvalidRangeWarning(currentLine);
        }
    }

    /**
     * Drops the first six characters, then everything from the last tab on, so '+++
     * b/src/A.java<tab>extra' becomes 'src/A.java'. The line must be at least six characters long,
     * or substring throws.
     */
    private void parseToFile(FileDiffRanges currentFileDiff, String currentLine) {
        // Skip the "+++ b/" prefix
        String toFile = cutAfterTab(currentLine.substring(ParserMatcher.TO_FILE_START_POSITION));
        currentFileDiff.setFileName(toFile);
    }

    /**
     * Because (.*) is greedy, the text before the last tab is kept. A line without a tab is
     * returned unchanged.
     */
    private String cutAfterTab(String line){
        Pattern p = Pattern.compile(ParserMatcher.TAB_PATTERN);
        Matcher m = p.matcher(line);
        if (m.matches()) {
            // return the 1st group
            return m.group(1);
        } else
            return line;
    }

    public void addInvalidRangeWarning(String line) {
        gitWorkMonitor.addWarning(String.format(SKIPPED_RANGE_LINE_MSG + WRONG_RANGE_FMT, line));
    }

    /**
     * Passes the text to the monitor unchanged. ParserState also calls this when '+++' is not
     * followed by a hunk header.
     */
    public void addInvalidLineWarning(String line) {
        gitWorkMonitor.addWarning(line);
    }


    /**
     * Parser Matchers
     *
     */
    static public class ParserMatcher {
        static final String FROM_FILE = "---";
        static final String TO_FILE = "+++";
        static final String FROM_LINE = "-";
        static final String TO_LINE = "+";
        static final String START_HEADER = "diff --git";
        /**
         * Not tied to '@@': any line containing a '-N[,M] +N[,M]' pair matches, and the greedy
         * leading .* makes the groups capture the last such pair on the line. Groups 2 and 4 are
         * null when the ',count' part is absent.
         */
        static final Pattern LINE_RANGE_PATTERN = Pattern.compile("^.*-([0-9]+)(?:,([0-9]+))? \\+([0-9]+)(?:,([0-9]+))?.*$");
        static final String TAB_PATTERN = "^(.*)\\t.*$";
        /**
         * Six, the prefix length that parseToFile skips.
         */
        static final int TO_FILE_START_POSITION = "+++ b/".length();

        public static boolean matchesFromFilePattern(String line) {
            return line.startsWith(FROM_FILE);
        }

        public static boolean matchesToFilePattern(String line) {
            return line.startsWith(TO_FILE);
        }

        public static boolean matchesHunkStartPattern(String line) {
            return LINE_RANGE_PATTERN.matcher(line).matches();
        }

        public static boolean matchesStartHeaderPattern(String line) {
            return line.startsWith(START_HEADER);
        }

        /**
         * An empty line ends the diff only if every line after it in the window is non-blank and
         * none is a "diff --git" header; reaching the end of the window also counts as the end.
         */
        public static boolean matchesEndPattern(String line, ParsingWindow window) {
            // Only the exact empty string qualifies here, while look-ahead lines count as blank
            // after trim(). So an empty line followed by a line of spaces does not end the diff.
            if ("".equals(line)) {
                int i = 1;
                String futureLine;
                while ((futureLine = window.getFutureLine(i)) != null) {
                    if (matchesStartHeaderPattern(futureLine))
                        return false;
                    else if ("".equals(futureLine.trim()))
                        return false;
                    i++;
                }

                return true;
            }
            return false;
        }
    }

}
