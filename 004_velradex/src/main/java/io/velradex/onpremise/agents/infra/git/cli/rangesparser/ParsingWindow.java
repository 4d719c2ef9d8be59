package io.velradex.onpremise.agents.infra.git.cli.rangesparser;

import java.util.LinkedList;

/**
 * The line the parser is at (the focus line) and the next lines of the input, read ahead. After
 * the last input line the window gives one blank line, the end of the last diff.
 */
public class ParsingWindow {
    private static final int FUTURE_LINES = 1;
    private static final String END_LINE = "";

    private final InputProvider inputProvider;
    private final LinkedList<String> futureLines = new LinkedList<>();
    private String focusLine;
    private boolean inputEnded = false;

    public ParsingWindow(InputProvider inputProvider) {
        this.inputProvider = inputProvider;
    }

    /**
     * Moves to the next line and returns it; null when the input is over.
     */
    public String slideForward() {
        fill();
        // pollFirst gives null once the end line has been taken.
        focusLine = futureLines.pollFirst();
        return focusLine;
    }

    public String getFocusLine() {
        return focusLine;
    }

    /**
     * The line i lines after the focus line (from 1), or null past the window or the input.
     */
    public String getFutureLine(int i) {
        fill();
        // Lines past FUTURE_LINES give null even when they are buffered.
        return (i >= 1 && i <= futureLines.size() && i <= FUTURE_LINES) ? futureLines.get(i - 1) : null;
    }

    private void fill() {
        // Buffers FUTURE_LINES + 1 lines, 2 here: one becomes the focus, the rest stay as
        // look-ahead.
        while (!inputEnded && futureLines.size() <= FUTURE_LINES) {
            String line = inputProvider.readLine();
            if (line == null) {
                inputEnded = true;
                // Added once, so the input ends with exactly one blank line and then null.
                futureLines.add(END_LINE);
            } else {
                futureLines.add(line);
            }
        }
    }
}
