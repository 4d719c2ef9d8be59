package io.velradex.dependencies.org.apache.commons.io.input;

import java.io.InputStream;

/**
 * Proxy stream that prevents the underlying input stream from being closed if
 * {@link #close()} method is called.
 */
public class CloseShieldInputStream extends ProxyInputStream {

    /**
     * Creates a proxy that does not propagate closing of the
     * underlying input stream.
     *
     * @param in underlying input stream
     */
    public CloseShieldInputStream(InputStream in) {
        // Closing this proxy only drops its own reference. Whoever owns the wrapped stream must
        // still close it.
        super(in);
    }

    /**
     * Replaces the underlying input stream with a {@link ClosedInputStream}
     * sentinel. The original input stream will remain open, but this proxy will
     * appear closed.
     */
    @Override
    public void close() {
        in = new ClosedInputStream();
    }
}
