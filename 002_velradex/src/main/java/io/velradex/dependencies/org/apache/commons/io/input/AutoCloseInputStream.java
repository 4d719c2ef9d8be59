package io.velradex.dependencies.org.apache.commons.io.input;

import java.io.IOException;
import java.io.InputStream;

/**
 * Proxy stream that closes and discards the underlying stream as soon as
 * the end of input has been reached or when the stream is explicitly closed.
 * Not even a reference to the underlying stream is kept once it has been closed,
 * to help the garbage collection.
 */
public class AutoCloseInputStream extends ProxyInputStream {

    /**
     * Creates an automatically closing proxy for the given input stream.
     *
     * @param in underlying input stream
     */
    public AutoCloseInputStream(InputStream in) {
        super(in);
    }

    /**
     * Closes and discards the underlying stream and replaces it with a
     * {@link ClosedInputStream} instance.
     *
     * @throws IOException if the stream can not be closed
     */
    @Override
    public void close() throws IOException {
        // The original stream is closed before the sentinel is swapped in. If close throws, the
        // assignment is skipped and the original stream stays referenced.
        in.close();
        in = new ClosedInputStream();
    }

    /**
     * Automatically closes and discards the underlying stream
     * when the end of the stream has been reached.
     *
     * @param n number of bytes read, or -1 if no more bytes are available
     * @throws IOException if the stream can not be closed
     */
    @Override
    protected void afterRead(int n) throws IOException {
        // Only -1 marks end of input. A count of 0 leaves the stream open.
        if (n == -1) {
            close();
        }
    }

    /**
     * Automatically closes and discards the underlying stream
     * when this stream is finalized.
     * @throws Throwable if the stream can not be closed
     */
    @Override
    protected void finalize() throws Throwable {
        // This may run after an earlier close. A second close then reaches the sentinel, not the
        // original stream.
        close();
        super.finalize();
    }

}
