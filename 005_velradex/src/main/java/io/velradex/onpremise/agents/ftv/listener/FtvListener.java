/*
 * Runnable that starts the test-listener agent's premain with a held Instrumentation handle, so
 * agent startup can be deferred or handed to another thread.
 */
package io.velradex.onpremise.agents.ftv.listener;

import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.testlistener.main.PreMain;

import java.lang.instrument.Instrumentation;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FtvListener implements Runnable{
    private final Instrumentation instrumentation;

    public static Try<FtvListener> create(Instrumentation instrumentation){
        Assert.notNull(instrumentation, "instrumentation must not be null");
        return Try.of(() -> new FtvListener(instrumentation));
    }

    @Override
    public void run() {
        // Passes null agent arguments, so premain runs with no agent option string.
        PreMain.premain(null, this.instrumentation);
    }
}
