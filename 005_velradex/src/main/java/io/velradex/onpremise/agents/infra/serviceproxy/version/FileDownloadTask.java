/*
 * Downloads a file from a URL to a local path through the version service proxy's HTTP client, and
 * blocks the caller until the download ends or a timeout fires. One DownloadDoneCondition is
 * shared by three parties: the task, the FileDownloadProcedure that performs the request, and the
 * DownloadTimeoutTimer. The procedure and the timer each report through trySetDone, and the first
 * report decides the result. executeDownload starts the request and the timer while holding that
 * lock, waits on its condition, then cancels both. setInputArgs must be called before
 * executeDownload, because destFile is read when logging.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.version;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.FastShutdownTimeoutTimer;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.HttpRequestTask;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.InputArgs;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.ScheduledHttpRequestSender;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 
 * Task to download a file
 *
 */
public class FileDownloadTask  extends HttpRequestTask<FileDownloadTask.FileDownloadProcedure, FileDownloadTask.FileDownloadInput> {
    
    private static Logger LOG = LogFactory.getLogger(FileDownloadTask.class);
    /**
     * Fallback in seconds when the sl.fileDownloadTimeoutSec system property is absent.
     */
    public static int DEFAULT_TIMEOUT_SECS = 300; // 5m

    @Getter
    @Setter
    private FileDownloadInput inputArgs;

    private DownloadTimeoutTimer timeoutTimer;
    /**
     * Shared with the procedure and the timer, so whichever finishes first sets the result that
     * executeDownload returns.
     */
    private DownloadDoneCondition downloadDoneCondition = new DownloadDoneCondition();

    /**
     * The timer takes its timeout in seconds from the system property, and it receives the same
     * condition instance as the procedure.
     */
    public FileDownloadTask(VersionServiceProxyHandler proxyHandler) {
        this.timeoutTimer = new DownloadTimeoutTimer(downloadDoneCondition);
        setRequestSender(new FileDownloadProcedure(proxyHandler, downloadDoneCondition));
    }


    /**
     * Lets collaborators and the superclass wait time be injected. The caller must give the
     * procedure and the timer this same condition, or the wait below never ends.
     */
    protected FileDownloadTask(FileDownloadProcedure requestSender,
                               DownloadDoneCondition downloadDoneCondition,
                               DownloadTimeoutTimer timeoutTimer,
                               int awaitMsecs) {
        super(awaitMsecs);
        this.downloadDoneCondition = downloadDoneCondition;
        this.timeoutTimer = timeoutTimer;
        setRequestSender(requestSender);
    }

    /**
     * Returns true only if the procedure reported an OK status before the timer fired. For
     * example, if the timer fires at 300 seconds, trySetDone(false) wins and a later successful
     * download does not change the result.
     */
    public boolean executeDownload() {

        LOG.info("start download to '{}', download timeout: {} MSec", getInputArgs().destFile, timeoutTimer.getExpirationMillis());
        
        // Holding the lock across start and await means a trySetDone from another thread cannot
        // signal before this thread waits. await releases the lock while waiting, so a signal is
        // never lost.
        downloadDoneCondition.executeWithLock(new Runnable() {
            public void run() {
                try {

                    start();

                    // Looping on isDone guards against spurious wakeups.
                    while (!downloadDoneCondition.isDone()) {
                        downloadDoneCondition.getInternalCondition().await();
                    }

                    cancel();
                }
                catch (InterruptedException intErr) {
                    // Restores the interrupt flag. The result stays false unless done was already
                    // set.
                    Thread.currentThread().interrupt();
                }
                catch (Throwable err) {
                    // Any other failure stops both the request task and the timer. The result
                    // stays whatever was last recorded, which is false if nothing was set.
                    cancel();
                }
            }
        });

        return this.downloadDoneCondition.isDownloadResultOk();
    }


    @Override
    public void start() {
        super.start();
        // The timeout counts from after the request task has started.
        timeoutTimer.start();
    }

    @Override
    public void cancel() {
        timeoutTimer.cancel();
        super.cancel();
    }

    @Override
    public String getName() {
        return "download-agent";
    }


    @AllArgsConstructor
    @EqualsAndHashCode
    @ToString
    static class FileDownloadProcedure implements ScheduledHttpRequestSender<FileDownloadInput> {

        @Setter
        @Getter
        private VersionServiceProxyHandler proxyHandler;
        
        @Setter
        @Getter
        private DownloadDoneCondition downloadDoneCondition;
        

        @Override
        public void sendRequest(FileDownloadInput input) {
            SLHttpResult.SLHttpResultVoid slResult = proxyHandler.getHttpClient().downloadFileRequest(
                    proxyHandler.getTag(),
                    input.getUrlToAgent(), input.getDestFile());
            
            if (slResult.isStatusCodeOk()) {
                LOG.info("file '{}' was downloaded successfully", input.getDestFile());
            }
            else {
                LOG.info("failure on download of file '{}', error:{}", input.getDestFile(), slResult.getStatusMessage());
            }
            
            downloadDoneCondition.trySetDone(slResult.isStatusCodeOk());
        }
    }


    @Setter
    @Getter
    @ToString
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    static class DownloadDoneCondition extends ReentrantLock {
        private final Condition internalCondition = newCondition();
        private boolean done = false;
        private boolean downloadResultOk = false;

        void executeWithLock(Runnable code) {
            lock();
            try {
                code.run();
            }
            finally {
                unlock();
            }
        }

        /**
         * Only the first call has an effect. If a successful download is followed by a timer
         * firing, the result stays true.
         */
        void trySetDone(boolean downloadResult) {
            executeWithLock(new Runnable() {
                @Override
                public void run() {
                    if (!isDone()) {
                        LOG.debug("Condition done");
                        done = true;
                        downloadResultOk = downloadResult;
                        internalCondition.signalAll();
                    }
                }
            });
        }
    }

    @Setter
    @Getter
    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor
    static class FileDownloadInput implements InputArgs {

        private String urlToAgent;
        private String destFile;
    }


    /**
     * When the expiration passes, run records a failed result, which wakes executeDownload.
     */
    static class DownloadTimeoutTimer extends FastShutdownTimeoutTimer {

        private DownloadDoneCondition downloadDoneCondition;

        public DownloadTimeoutTimer(DownloadDoneCondition downloadDoneCondition) {
            // The configured value is in seconds.
            super(getTimeoutConfigValueSecs());
            this.downloadDoneCondition = downloadDoneCondition;
        }

        /**
         * Takes a timeout in milliseconds instead of seconds.
         */
        protected DownloadTimeoutTimer(DownloadDoneCondition downloadDoneCondition, int expirationMsec) {
            super(expirationMsec, TimeUnit.MILLISECONDS);
            this.downloadDoneCondition = downloadDoneCondition;
        }

        @Override
        public void run() {
            LOG.info("{} MSec timeout has expired, download will be cancelled", getExpirationMillis());
            // mark as done with a failed download result
            downloadDoneCondition.trySetDone(false);
        }

        protected static int getTimeoutConfigValueSecs() {
            return SystemPropertiesHelper.getIntProperty("sl.fileDownloadTimeoutSec", DEFAULT_TIMEOUT_SECS);
        }

        @Override
        public String getName() {
            return "download-agent-timeout";
        }
    }
}
