package io.velradex.onpremise.agents.commons.utils;

/**
 * The result of a computation: a value, or the exception that stopped it. Steps chained with map
 * and flatMap run only while no step has failed; a thrown exception becomes a failure.
 */
public final class Try<T> {

    @FunctionalInterface
    public interface CheckedSupplier<T> {
        T get() throws Exception;
    }

    @FunctionalInterface
    public interface CheckedFunction<T, R> {
        R apply(T value) throws Exception;
    }

    private final T value;
    private final Exception exception;

    /**
     * Built only through success and failure; isSuccess goes by the exception alone, so
     * success(null) is a success holding null.
     */
    private Try(T value, Exception exception) {
        this.value = value;
        this.exception = exception;
    }

    public static <T> Try<T> of(CheckedSupplier<T> supplier) {
        // Only Exception is caught; an Error thrown by the supplier propagates.
        try {
            return success(supplier.get());
        } catch (Exception e) {
            return failure(e);
        }
    }

    public static <T> Try<T> success(T value) {
        return new Try<>(value, null);
    }

    public static <T> Try<T> failure(Exception exception) {
        return new Try<>(null, exception);
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public boolean isFailure() {
        return exception != null;
    }

    public T get() {
        if (isFailure()) {
            // The failure travels as the cause of the IllegalStateException.
            throw new IllegalStateException(exception);
        }
        return value;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * The innermost cause of the failure, or null on success.
     */
    public Throwable getRootCause() {
        Throwable cause = exception;
        // A cause that names itself ends the walk instead of looping on it.
        while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    @SuppressWarnings("unchecked")
    public <R> Try<R> map(CheckedFunction<? super T, ? extends R> mapper) {
        if (isFailure()) {
            // A failure holds no value, so the same instance serves as a Try of any type.
            return (Try<R>) this;
        }
        return of(() -> mapper.apply(value));
    }

    @SuppressWarnings("unchecked")
    public <R> Try<R> flatMap(CheckedFunction<? super T, Try<R>> mapper) {
        if (isFailure()) {
            return (Try<R>) this;
        }
        try {
            // A Try returned by the mapper is passed on as is; a thrown exception becomes a
            // failure.
            return mapper.apply(value);
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Folds two results: the first failure wins, else the other's value.
     */
    public Try<T> reduce(Try<T> other) {
        // success(1).reduce(failure(e)) gives the failure; success(1).reduce(success(2)) gives 2.
        return isFailure() ? this : other;
    }
}
