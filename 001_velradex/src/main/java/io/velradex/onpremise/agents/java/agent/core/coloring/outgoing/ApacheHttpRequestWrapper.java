/*
 * Adapts an Apache HttpClient request object to the outgoing-request interface, adding headers and
 * reading its URI only through reflection. The Method handles are static and shared by every
 * instance. They are resolved once under a lock from the class that PreMain returns for the
 * request type name, and are reused for all later requests. setHeader calls addHeader, which adds
 * a value alongside any existing header of the same name. Failures are logged and recorded instead
 * of thrown, and getUrl returns placeholder text when it cannot read the URI.
 */
package io.velradex.onpremise.agents.java.agent.core.coloring.outgoing;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.PreMain;
import io.velradex.onpremise.agents.java.agent.core.coloring.IOutgoingRequest;

import java.lang.reflect.Method;

/**
 * Wraps and offers specific methods according to the request object representing org.apache.http.HttpRequest
 *
 */
public class ApacheHttpRequestWrapper implements IOutgoingRequest {

    /**
     * Guards the first resolution of the shared Method handles.
     */
    private static final Object locker = new Object();

    private static final String ORG_APACHE_HTTP_HTTP_REQUEST = "org.apache.http.HttpRequest";

    // lazy init properties
    private static volatile Method addHeaderMethod;
    /**
     * volatile makes a handle written inside the lock visible to other threads that run the
     * unlocked fast-path check.
     */
    private static volatile Method getRequestLineMethod;
    private static volatile Method getUriMethod;

    private ILogger log;

    private Object request;

    public ApacheHttpRequestWrapper(Object request) {
        this.request = request;
        this.log = LogFactory.INSTANCE.getLogger("ApacheHttpRequestWrapper");
    }

    @Override
    public void setHeader(String header, String value) {

        // If the class lookup failed, addHeaderMethod stays null and invoke throws
        // NullPointerException, which the catch below turns into a logged error.
        ensureMethodsReferencesSet();

        try {
            addHeaderMethod.invoke(request, header, value);
        } catch (Exception e) {
            log.error("Failed setting header. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    @Override
    public String getUrl() {
        ensureMethodsReferencesSet();

        try {
            Object requestLine = getRequestLineMethod.invoke(request);
            if (requestLine == null) {
                return "<Null RequestLine>";
            }

            // Resolved lazily from the runtime class of the first non-null request line, outside
            // the lock, and then shared by all instances.
            if (getUriMethod == null) {
                getUriMethod = requestLine.getClass().getMethod("getUri");
            }

            // A null URI makes toString throw, and the catch then returns the failure placeholder.
            return getUriMethod.invoke(requestLine).toString();
        } catch (Exception e) {
            log.error("Failed getting request URL. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
            return "<Failed To Retrieve Request URL>";
        }
    }

    @Override
    public String getName() {
        return "ApacheHttpRequestWrapper";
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
        // Fast path: once both handles are set, no lock is taken.
        if ((addHeaderMethod != null) && (getRequestLineMethod != null)) {
            return;
        }

        synchronized (locker) {
            // Checked again because another thread may have resolved the handles while this one
            // waited for the lock.
            if ((addHeaderMethod != null) && (getRequestLineMethod != null)) {
                return;
            }

            try {
                final Class<?> clazz = PreMain.getClass(ORG_APACHE_HTTP_HTTP_REQUEST);
                if (clazz != null) {
                    addHeaderMethod = clazz.getMethod("addHeader", String.class, String.class);
                    getRequestLineMethod = clazz.getMethod("getRequestLine");
                } else {
                    // The handles stay null, so the next call tries the lookup again.
                    log.warning("Failed to retrieve class '{}'.", ORG_APACHE_HTTP_HTTP_REQUEST);
                }
            } catch (NoSuchMethodException e) {
                log.error("Failed retrieving method via reflection. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }

        }
    }
}
