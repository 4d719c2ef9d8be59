/*
 * Records the outcome of one plugin step: a status of OK, FAILURE or SKIPPED, an optional detail
 * object and a growing list of error messages. The status starts as OK, and each setFailure
 * overload switches it to FAILURE and appends its messages. toString prints the status label and
 * then the errors.
 */
package io.velradex.plugins.engine.api;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PluginExecResult {

    private ExecResult execResult;
    private Object resultDetails;
    private List<String> errorMsgs = new ArrayList<>();

    /**
     * A fresh result counts as successful until a caller records a failure or a skip.
     */
    public PluginExecResult() {
        setOk();
    }

    public boolean isOk() {
        return execResult == ExecResult.OK;
    }

    public boolean isSkipped() {
        return execResult == ExecResult.SKIPPED;
    }

    public void setOk() {
        setExecResult(ExecResult.OK);
    }

    public void setSkipped() {
        setExecResult(ExecResult.SKIPPED);
    }

    public void setFailure() {
        setExecResult(ExecResult.FAILURE);
    }

    /**
     * The messages are appended to the list already held and never replace it, so repeated
     * failures accumulate.
     */
    public void setFailure(List<String> errorMsgs) {
        setFailure();
        this.errorMsgs.addAll(errorMsgs);
    }

    public void setFailure(String msg) {
        setFailure();
        this.errorMsgs.add(msg);
    }

    /**
     * For msg "load" and an IOException with message "x", the stored text is "load,
     * error:'java.io.IOException: x'".
     */
    public void setFailure(String msg, Exception err) {
        setFailure(String.format("%s, error:'%s'", msg, err.toString()));
    }

    public void setFailure(String msg, Throwable err) {
        setFailure(String.format("%s, error:'%s'", msg, err.toString()));
    }


    private String toStringStatus() {
        return execResult.result;
    }

    /**
     * Two errors "a" and "b" render as "[a];[b];", and an empty list gives an empty string.
     */
    private String toStringErrors() {
        StringBuilder buf = new StringBuilder();
        for (String err : errorMsgs) {
            buf.append(String.format("[%s];", err));
        }

        return buf.toString();
    }

    @Override
    public String toString() {
        return String.format("GeneralOpResult (%s, errors: %s)", toStringStatus(), toStringErrors());
    }

    private enum ExecResult {
        OK(true, "success"),
        FAILURE(false, "failure"),
        SKIPPED(false, "skipped");

        private final boolean executed;
        private final String result;

        ExecResult(boolean executed, String result) {
            this.executed = executed;
            this.result = result;
        }
    }
}
