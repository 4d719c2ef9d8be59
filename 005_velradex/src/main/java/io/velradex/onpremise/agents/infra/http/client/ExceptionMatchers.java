package io.velradex.onpremise.agents.infra.http.client;

import javax.net.ssl.SSLException;

/** Recognises the request failures that the apache client retries once another way. */
public final class ExceptionMatchers {

    private ExceptionMatchers() {
    }

    /** A failure thrown from inside the BouncyCastle security provider. */
    public static boolean isBouncyCastleProviderException(Throwable e) {
        // Walks the cause chain; a throwable that is its own cause ends the walk.
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().startsWith("org.bouncycastle.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An SSL connection that the server closed under the client (a broken pipe). */
    public static boolean isSslBrokenPipeException(Throwable e) {
        boolean ssl = false;
        boolean brokenPipe = false;
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // The SSL type and the broken-pipe message may sit on different throwables, e.g. an
            // SSLException wrapping a "Broken pipe" SocketException.
            ssl |= t instanceof SSLException;
            brokenPipe |= t.getMessage() != null && t.getMessage().toLowerCase().contains("broken pipe");
        }
        // Both must be found somewhere in the chain.
        return ssl && brokenPipe;
    }
}
