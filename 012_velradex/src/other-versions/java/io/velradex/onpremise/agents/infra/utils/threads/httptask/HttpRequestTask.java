package io.velradex.onpremise.agents.infra.utils.threads.httptask;

import io.velradex.dependencies.lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.Precondition;
import io.velradex.onpremise.agents.infra.utils.threads.TimeoutTimer;

import java.util.concurrent.TimeUnit;

/**
 * An abstract http request task, which will be executed by the request timer
 */
public abstract class HttpRequestTask<T extends ScheduledHttpRequestSender<I>, I extends InputArgs> extends TimeoutTimer {

    private static int DEFAULT_SEND_AWAIT_INTERVAL_MILLIS = 20;

    private static Logger LOG = LogFactory.getLogger(HttpRequestTask.class);

    private T requestSender;

    public HttpRequestTask(T requestSender) {
        this(requestSender, DEFAULT_SEND_AWAIT_INTERVAL_MILLIS);
    }

    public HttpRequestTask(T requestSender, int awaitMsecs) {
        super(awaitMsecs, TimeUnit.MILLISECONDS);
        this.requestSender = requestSender;
    }

    protected HttpRequestTask(int awaitMsecs) {
        this(null, awaitMsecs);
    }

    protected HttpRequestTask() {
        this(null);
    }

    @Override
    public synchronized void run() {
        Precondition.checkNotNull(this.requestSender);
        LOG.debug("Sending http request as scheduled task...");
        requestSender.sendRequest(getInputArgs());
    }

    public abstract I getInputArgs();

    @Generated
    public T getRequestSender() {
        return requestSender;
    }

    @Generated
    public void setRequestSender(T requestSender) {
        this.requestSender = requestSender;
    }

    @Override
    @Generated
    public String toString() {
        return "HttpRequestTask(requestSender=" + getRequestSender() + ")";
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HttpRequestTask)) {
            return false;
        }
        HttpRequestTask<?, ?> other = (HttpRequestTask<?, ?>) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Object thisRequestSender = getRequestSender();
        Object otherRequestSender = other.getRequestSender();
        if (thisRequestSender == null ? otherRequestSender != null : !thisRequestSender.equals(otherRequestSender)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    protected boolean canEqual(Object other) {
        return other instanceof HttpRequestTask;
    }

    @Override
    @Generated
    public int hashCode() {
        int result = super.hashCode();
        Object requestSenderValue = getRequestSender();
        result = result * 59 + (requestSenderValue == null ? 43 : requestSenderValue.hashCode());
        return result;
    }
}
