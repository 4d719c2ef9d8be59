package io.velradex.dependencies.org.apache.commons.io.output;

import java.io.OutputStream;

/**
 * Proxy stream that prevents the underlying output stream from being closed if
 * {@link #close()} method is called.
 */
public class CloseShieldOutputStream extends ProxyOutputStream {

    /**
     * Creates a proxy that does not propagate closing of the
     * underlying output stream.
     *
     * @param out underlying output stream
     */
    public CloseShieldOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Replaces the underlying output stream with a {@link ClosedOutputStream}
     * sentinel. The original output stream will remain open, but this proxy will
     * appear closed.
     */
    @Override
    public void close() {
        // Neither flush nor close reaches the original stream here, so its owner must close it.
        out = new ClosedOutputStream();
    }

}
