/*
 * Defines the diff parser's state machine: each constant chooses the next state from the window's
 * focus line, and GitDiffRangesParser.parse acts on whichever state is returned. INITIAL, HEADER
 * and NEXT_HEADER move to FROM_FILE on a '---' line and otherwise go to HEADER. A '---' line must
 * be followed by '+++', which should be followed by a hunk header. After that, content lines are
 * skipped until another hunk header, a 'diff --git' header or an ending empty line appears. The
 * parser argument is used only to report warnings.
 */
package io.velradex.onpremise.agents.infra.git.cli.rangesparser;

import io.velradex.onpremise.agents.infra.git.cli.rangesparser.GitDiffRangesParser.ParserMatcher;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Represents the states of a parser
 *
 */
public enum ParserState {
    INITIAL {
        @Override
        public ParserState nextState(GitDiffRangesParser parser, ParsingWindow window) {
            return nextHeaderOrFromFileState(window, INITIAL);
        }
    }, HEADER {
        @Override
        public ParserState nextState(GitDiffRangesParser parser, ParsingWindow window) {
            return nextHeaderOrFromFileState(window, HEADER);
        }
    }, NEXT_HEADER {
        @Override
        public ParserState nextState(GitDiffRangesParser parser, ParsingWindow window) {
            return nextHeaderOrFromFileState(window, NEXT_HEADER);
        }
    }, FROM_FILE {
        @Override
        public ParserState nextState(GitDiffRangesParser parser, ParsingWindow window) {
            final String line = window.getFocusLine();
            if (ParserMatcher.matchesToFilePattern(line)) {
                logTransition(line, FROM_FILE, TO_FILE);
                return TO_FILE;
            }
            // This is thrown rather than warned, and parse does not catch it, so it aborts the
            // whole parse.
            throw new IllegalStateException("A FROM_FILE line ('---') must be directly followed by a TO_FILE line ('+++')!");
        }
    }, TO_FILE {
        @Override
        public ParserState nextState(GitDiffRangesParser parser, ParsingWindow window) {
            final String line = window.getFocusLine();
            if (ParserMatcher.matchesHunkStartPattern(line)) {
                logTransition(line, TO_FILE, RANGE_START);
                return RANGE_START;
            }

            // Recovers by treating the line as content, so the entry keeps its file name but this
            // line adds no range.
            parser.addInvalidLineWarning("A TO_FILE line ('+++') must be directly followed by a HUNK_START line ('@@')!");
            return DIFF_LINE_TO_SKIP;
        }
    }, RANGE_START {
        @Override
        public ParserState nextState(GitDiffRangesParser parser, ParsingWindow window) {
            // Returns without reading the line, so the line right after a hunk header is never
            // tested as a header, an end or another hunk.
            return ParserState.DIFF_LINE_TO_SKIP;
        }
    }, DIFF_LINE_TO_SKIP {
        @Override
        public ParserState nextState(GitDiffRangesParser parser, ParsingWindow window) {
            final String line = window.getFocusLine();
            // Checked before the hunk test, so a 'diff --git' line that happens to contain a '-N
            // +N' pair still starts a new file.
            if (ParserMatcher.matchesStartHeaderPattern(line)) {
                logTransition(line, ParserState.DIFF_LINE_TO_SKIP, ParserState.NEXT_HEADER);
                return ParserState.NEXT_HEADER;
            }

            if (ParserMatcher.matchesEndPattern(line, window)) {
                logTransition(line, ParserState.DIFF_LINE_TO_SKIP, ParserState.END);
                return ParserState.END;
            }

            if (ParserMatcher.matchesHunkStartPattern(line)) {
                logTransition(line, ParserState.DIFF_LINE_TO_SKIP, ParserState.RANGE_START);
                return ParserState.RANGE_START;
            }
            return ParserState.DIFF_LINE_TO_SKIP;
        }
    }, END {
        @Override
        public ParserState nextState(GitDiffRangesParser parser, ParsingWindow window) {
            // Returns HEADER without testing the line, whatever it holds.
            final String line = window.getFocusLine();
            logTransition(line, ParserState.END, ParserState.HEADER);
            return HEADER;
        }
    };

    private static Logger LOG = LogFactory.getLogger(ParserState.class);

    abstract public ParserState nextState(GitDiffRangesParser parser, ParsingWindow window);

    /**
     * Shared by INITIAL, HEADER and NEXT_HEADER. fromState only labels the trace entry, so all
     * three move the same way.
     */
    private static ParserState nextHeaderOrFromFileState(ParsingWindow window, ParserState fromState) {
        final String line = window.getFocusLine();
        if (ParserMatcher.matchesFromFilePattern(line)) {
            logTransition(line, fromState, FROM_FILE);
            return FROM_FILE;
        }

        logTransition(line, fromState, HEADER);
        return HEADER;
    }


    protected static void logTransition(String currentLine, ParserState fromState, ParserState toState) {
        // State names are right-aligned in 12-character fields so trace lines line up.
        LOG.trace(String.format("%12s -> %12s: %s", fromState, toState, currentLine));
    }
}
