/*
 * A timer-driven task that sends an HTTP request through a ScheduledHttpRequestSender, passing the
 * input arguments that the subclass's getInputArgs produces on each run. The await interval, 20 ms
 * unless given, is passed to TimeoutTimer as milliseconds. The protected constructors leave the
 * sender null, so it must be set through the Lombok-generated setter before run is invoked.
 */
package io.velradex.onpremise.agents.infra.utils.threads.httptask;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.Precondition;
import io.velradex.onpremise.agents.infra.utils.threads.TimeoutTimer;

import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class HttpRequestTask<T extends ScheduledHttpRequestSender<I>, I extends InputArgs> extends TimeoutTimer {

    private static int DEFAULT_SEND_AWAIT_INTERVAL_MILLIS = 20;

    private static Logger LOG = LogFactory.getLogger(HttpRequestTask.class);

    private T requestSender;

    public HttpRequestTask(T requestSender) {
        // default await interval of 20 milliseconds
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
        // Checks that the sender has been set before it is used.
        Precondition.checkNotNull(requestSender);

        LOG.debug("Sending http request as scheduled task...");
        // getInputArgs is called anew on each run, so the arguments can change between sends.
        requestSender.sendRequest(getInputArgs());
    }

    public abstract I getInputArgs();

}
