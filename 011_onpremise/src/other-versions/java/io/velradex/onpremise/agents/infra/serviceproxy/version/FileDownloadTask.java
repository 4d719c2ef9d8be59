/*
 * Runs one file download through the version service proxy's HTTP client and blocks the caller
 * until the download reports back or a timeout fires, whichever comes first. executeDownload holds
 * a shared lock, starts the base task and the timeout timer, then waits on that lock's condition.
 * FileDownloadProcedure and DownloadTimeoutTimer both report through the same
 * DownloadDoneCondition, and only the first report is kept, so a late download result cannot
 * overwrite a timeout or the other way round. Input args must be set before executeDownload, which
 * reads the destination file when logging.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.version;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.TimeoutTimer;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.HttpRequestTask;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.InputArgs;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.ScheduledHttpRequestSender;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Responsible to execute a download with timeout & until completion.
 */
public class FileDownloadTask extends HttpRequestTask<FileDownloadTask.FileDownloadProcedure, FileDownloadTask.FileDownloadInput> {
    private static Logger LOG = LogFactory.getLogger(FileDownloadTask.class);
    /**
     * Seconds allowed for a download when the sl.fileDownloadTimeoutSec system property is absent;
     * read each time the public DownloadTimeoutTimer constructor runs.
     */
    public static int DEFAULT_TIMEOUT_SECS = 300;

    @Getter
    @Setter
    private FileDownloadInput inputArgs;
    private DownloadTimeoutTimer timeoutTimer;
    /**
     * The public constructor hands this same instance to the procedure and the timer, so their
     * signals reach the thread waiting in executeDownload.
     */
    private DownloadDoneCondition downloadDoneCondition = new DownloadDoneCondition();


    public FileDownloadTask(VersionServiceProxyHandler proxyHandler) {
        this.timeoutTimer = new DownloadTimeoutTimer(downloadDoneCondition);
        this.setRequestSender(new FileDownloadProcedure(proxyHandler, downloadDoneCondition));

    }

    /**
     * Callers must give the sender and the timer the same condition passed here; otherwise
     * executeDownload waits on a condition that nothing signals.
     */
    protected FileDownloadTask(FileDownloadProcedure requestSender,
                              DownloadDoneCondition downloadDoneCondition,
                              DownloadTimeoutTimer timeoutTimer) {
        this.downloadDoneCondition = downloadDoneCondition;
        this.timeoutTimer = timeoutTimer;
        this.setRequestSender(requestSender);
    }

    /**
     *  Execute the download process, and return when it completes.
     */
    public boolean executeDownload() {

        // Fails with a NullPointerException if input args were never set.
        LOG.info("start download to '{}', download timeout: {} MSec", getInputArgs().destFile, this.timeoutTimer.getExpirationMillis());
        // The whole wait runs under the lock; await releases it so trySetDone from the download or
        // timer thread can acquire it.
        downloadDoneCondition.executeWithLock(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Starting while the lock is held means even an instant download
                            // blocks in trySetDone until await releases the lock, so its signal is
                            // not lost.
                            start();
                            // Rechecking done in a loop guards against wakeups that were not
                            // caused by trySetDone.
                            while (!downloadDoneCondition.isDone()) {
                                downloadDoneCondition.getInternalCondition().await();
                            }
                            // Once done, stops both the timer and the base task, whichever of them
                            // finished first.
                            cancel();
                        }
                        catch(InterruptedException ex) {
                            // Restores the interrupt flag; the result stays false unless a report
                            // already arrived.
                            Thread.currentThread().interrupt();
                        }
                        catch(Throwable ex) {
                            // Any other failure cancels the timer and task; the result is false
                            // unless done was already set.
                            cancel();
                        }

                    }
                }
        );


        // False after a timeout, a failed status, an interruption or an exception before any
        // report.
        return downloadDoneCondition.isDownloadResultOk();
    }

    @Override
    public void start() {
        super.start();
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


    /**
     *  A special RequestSender, which updates the request task end, upon completing the file request
     */
    @AllArgsConstructor
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    static class FileDownloadProcedure implements ScheduledHttpRequestSender<FileDownloadInput> {
        private VersionServiceProxyHandler proxyHandler;
        private DownloadDoneCondition downloadDoneCondition;

        @Override
        public void sendRequest(FileDownloadInput input) {

            // The result's status code decides success; the same flag is logged and passed to
            // trySetDone.
            SLHttpResult.SLHttpResultVoid slResult = proxyHandler.getHttpClient().downloadFileRequest(proxyHandler.getTag(), input.getUrlToAgent(), input.getDestFile());

            if (slResult.isStatusCodeOk()) {
                LOG.info("file '{}' was downloaded successfully", input.getDestFile());
            } else {
                LOG.info("failure on download of file '{}', error:{}", input.getDestFile(), slResult.getStatusMessage());
            }

            // Ignored if the timer already marked the download done.
            downloadDoneCondition.trySetDone(slResult.isStatusCodeOk());

        }
    }

    /**
     * Content details for a download action.
     */
    @AllArgsConstructor
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    static class FileDownloadInput implements InputArgs {
        private String urlToAgent;
        private String destFile;
    }

    /**
     * Timer to count down until download timeout
     */
    static class DownloadTimeoutTimer extends TimeoutTimer {
        private DownloadDoneCondition downloadDoneCondition;

        public DownloadTimeoutTimer(DownloadDoneCondition downloadDoneCondition) {
            // Takes the configured value in seconds, whereas the protected constructor takes
            // milliseconds.
            super(getTimeoutConfigValueSecs());
            this.downloadDoneCondition = downloadDoneCondition;

        }

        protected DownloadTimeoutTimer(DownloadDoneCondition downloadDoneCondition, int expirationMsec) {
            super(expirationMsec, TimeUnit.MILLISECONDS);
            this.downloadDoneCondition = downloadDoneCondition;

        }

        @Override
        public void run() {
            LOG.info("{} MSec timeout has expired, download will be cancelled", this.getExpirationMillis());
            // Has no effect if the download already reported, so a finished download is never
            // turned into a failure.
            this.downloadDoneCondition.trySetDone(false); // failure
        }

        protected static int getTimeoutConfigValueSecs() {
            return SystemPropertiesHelper.getIntProperty("sl.fileDownloadTimeoutSec", DEFAULT_TIMEOUT_SECS);
        }

        @Override
        public String getName() {
            return "download-agent-timeout";
        }
    }

    /**
     * Condition usable to raise a fact that the "is-done / status" was changed, so can be eval and release the lock.
     */
    @NoArgsConstructor
    @ToString
    @EqualsAndHashCode(callSuper = true)
    static class DownloadDoneCondition extends ReentrantLock {
        @Getter
        private final Condition internalCondition = newCondition(); // The "real condition"
        @Getter
        @Setter
        private boolean done = false;

        @Getter
        @Setter
        private boolean downloadResultOk = false;

        void executeWithLock(Runnable code) {
            this.lock();
            try {
                code.run();
            } finally {
                this.unlock();
            }
        }

        /**
         * First caller wins: if the timer fires at 300 seconds with false and the download later
         * succeeds, done and the false result stay as they are.
         */
        void trySetDone(boolean downloadResult) {
            this.executeWithLock(
                    new Runnable() {
                    @Override
                    public void run() {
                            if (!isDone()) {
                                LOG.debug("Condition done");
                                done = true; // set condition status
                                downloadResultOk = downloadResult; // set download result
                                // Wakes the await in executeDownload, which then rechecks done.
                                internalCondition.signalAll();
                            }
                    }
                }
            );
        }
    }
}
