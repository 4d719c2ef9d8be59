/*
 * Wraps the execution listener of Maven's request in a proxy, so that the end of the session sends
 * a BuildEndInfo to the most recently registered BuildEndListener. Every call, sessionEnded
 * included, still reaches the listener that was installed before. Each call to initialize replaces
 * the BuildEndListener, but a given request is wrapped only once. onSessionEnded builds the
 * outcome through toBuildEndInfo from the session's exceptions and start time.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.plugins.engine.lifecycle.BuildEndInfo;
import io.velradex.plugins.engine.lifecycle.BuildEndListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;

import org.apache.maven.execution.ExecutionEvent;
import org.apache.maven.execution.ExecutionListener;
import org.apache.maven.execution.MavenExecutionRequest;
import org.apache.maven.execution.MavenSession;

/**
 * Listens to the Maven session: when the session ends, tells the build end listener (the goal) how
 * the build ended. It hooks in once per session, in front of Maven's own execution listener.
 */
public enum MavenEventsListener {
    INSTANCE;

    /**
     * Compared by identity with the session's request. A second initialize for the same request
     * then does not wrap the proxy again, which would send build end twice.
     */
    private volatile MavenExecutionRequest hookedRequest;
    private volatile BuildEndListener listener;

    public synchronized void initialize(MavenSession session, BuildEndListener buildEndListener) {
        this.listener = buildEndListener;
        MavenExecutionRequest request = session.getRequest();
        // The listener is stored before this check, so a later goal's listener still takes over
        // when the request is already hooked.
        if (request == hookedRequest) {
            return;
        }
        hookedRequest = request;
        ExecutionListener original = request.getExecutionListener();
        request.setExecutionListener((ExecutionListener) Proxy.newProxyInstance(ExecutionListener.class.getClassLoader(),
                new Class<?>[]{ExecutionListener.class}, (proxy, method, args) -> {
                    if ("sessionEnded".equals(method.getName())) {
                        // The build end notification runs before the call is forwarded to the
                        // original listener.
                        onSessionEnded((ExecutionEvent) args[0]);
                    }
                    try {
                        // With no original listener there is nothing to forward to.
                        // ExecutionListener's methods return void, so null is the result.
                        return original == null ? null : method.invoke(original, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the original listener's own exception instead of the reflection
                        // wrapper around it.
                        throw e.getCause();
                    }
                }));
    }

    void onSessionEnded(ExecutionEvent event) {
        BuildEndListener current = listener;
        if (current == null) {
            return;
        }
        try {
            // A failing notification is logged as a warning and not thrown, so the call is still
            // forwarded to the original listener.
            current.notifyBuildEndInfo(toBuildEndInfo(event.getSession()), new HashMap<>());
        } catch (Exception e) {
            current.getPluginLogger().warn("Failed to notify build end", e);
        }
    }

    static BuildEndInfo toBuildEndInfo(MavenSession session) {
        List<Throwable> exceptions = session.getResult().getExceptions();
        // The build counts as successful when the result has no exceptions. Otherwise the reason
        // is the first exception's message, and String.valueOf turns a null message into "null".
        boolean success = exceptions == null || exceptions.isEmpty();
        // Without a recorded start time the start is taken as now, so the duration comes out as
        // about zero.
        long start = session.getRequest().getStartTime() != null ? session.getRequest().getStartTime().getTime() : System.currentTimeMillis();
        return new BuildEndInfo(success, System.currentTimeMillis() - start, success ? null : String.valueOf(exceptions.get(0).getMessage()));
    }
}
