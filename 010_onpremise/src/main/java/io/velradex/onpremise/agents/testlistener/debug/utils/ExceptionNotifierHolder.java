package io.velradex.onpremise.agents.testlistener.debug.utils;

/**
 * Holds the exceptions notifier for the code that the try-catch wrapper adds to customer methods.
 */
public final class ExceptionNotifierHolder {

    private static volatile ExceptionsNotifier notifier;

    public static void init(ExceptionsNotifier exceptionsNotifier) {
        notifier = exceptionsNotifier;
    }

    /**
     * Called from instrumented code; never throws into it.
     */
    public static void notifyException(Throwable e) {
        try {
            // The field is read once into a local, so a concurrent init cannot swap the notifier
            // between the null check and the call.
            ExceptionsNotifier current = notifier;
            if (current != null) {
                current.notifyException(e);
            }
        } catch (Throwable ignored) {
            // the customer's exception is rethrown by the caller
        }
    }

    private ExceptionNotifierHolder() {
    }
}
