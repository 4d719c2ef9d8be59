/*
 * Adapts a Jetty client request object to the outgoing-request interface through reflection.
 * setHeader fetches the request's header collection and calls add(String, String) on it, and
 * getUrl calls getURI and returns its text. The getHeaders and getURI handles are static, resolved
 * once under a lock from the class PreMain returns, and shared by all instances. Errors are logged
 * and recorded rather than thrown.
 */
package io.velradex.onpremise.agents.java.agent.core.coloring.outgoing;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.PreMain;
import io.velradex.onpremise.agents.java.agent.core.coloring.IOutgoingRequest;

import java.lang.reflect.Method;

public class JettyHttpRequestWrapper implements IOutgoingRequest {

    private static final Object locker = new Object();

    private static final String ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST = "org.eclipse.jetty.client.HttpRequest";

    // lazy init properties
    private static volatile Method getHeadersMethod;
    private static volatile Method getURIMethod;
    /**
     * Looked up from the runtime class of the first header collection seen, outside
     * ensureMethodsReferencesSet, and then reused for every later request.
     */
    private static volatile Method addMethod;

    private ILogger log;

    private Object request;

    public JettyHttpRequestWrapper(Object request) {
        this.request = request;
        this.log = LogFactory.INSTANCE.getLogger("JettyHttpRequestWrapper");
    }

    @Override
    public void setHeader(String header, String value) {

        // If the Jetty class could not be found, getHeadersMethod stays null and the invoke below
        // throws NullPointerException, which the catch handles.
        ensureMethodsReferencesSet();

        try {
            Object headers = getHeadersMethod.invoke(request);
            if (addMethod == null) {
                addMethod = headers.getClass().getMethod("add", String.class, String.class);
            }

            // add appends a value rather than replacing an existing field of the same name.
            addMethod.invoke(headers, header, value);
        } catch (Exception e) {
            log.error("Failed setting header. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }

    }

    @Override
    public String getUrl() {
        ensureMethodsReferencesSet();

        try {
            // A null URI or a missing handle throws here, and the catch then returns the
            // placeholder text.
            return getURIMethod.invoke(request).toString();
        } catch (Exception e) {
            log.error("Failed getting request URL. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
            return "<Failed To Retrieve Request URL>";
        }
    }

    @Override
    public String getName() {
        return "JettyHttpRequestWrapper";
    }

    @Override
    public boolean hasRequest() {
        return request != null;
    }

    @Override
    public boolean shouldIgnoreRequest() {
        return false;
    }

    private void ensureMethodsReferencesSet() {
        // Fast path without locking once both handles are set; addMethod is not part of this
        // check.
        if ((getHeadersMethod != null) && (getURIMethod != null)) {
            return;
        }

        synchronized (locker) {
            // Checked again inside the lock so that two threads racing past the first check do not
            // both resolve the handles.
            if ((getHeadersMethod != null) && (getURIMethod != null)) {
                return;
            }

            try {
                final Class<?> clazz = PreMain.getClass(ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST);
                if (clazz != null) {
                    getHeadersMethod = clazz.getMethod("getHeaders");
                    getURIMethod = clazz.getMethod("getURI");
                } else {
                    // The handles stay null, so a later call repeats the lookup.
                    log.warning("Failed to retrieve class '{}'.", ORG_ECLIPSE_JETTY_CLIENT_HTTP_REQUEST);
                }
            } catch (NoSuchMethodException e) {
                log.error("Failed retrieving method via reflection. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }

}
