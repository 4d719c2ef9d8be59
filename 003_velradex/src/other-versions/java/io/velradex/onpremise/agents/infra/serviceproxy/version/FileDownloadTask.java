/*
 * Downloads a file on a background HTTP task while the caller blocks, with the wait bounded by a
 * timeout timer. executeDownload holds the shared DownloadDoneCondition lock, starts both the HTTP
 * task and the timer, then waits on the condition until it is done. FileDownloadProcedure calls
 * trySetDone when the download finishes, and DownloadTimeoutTimer calls it when time runs out;
 * only the first call fixes the result. Input args must be set before executeDownload, which reads
 * destFile for its first log line.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.version;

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
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;

/**
 * 	This classes encapsulates an asynchronous task that has 2 goal:
 * 		1. Download a requested file to the file system
 * 		2. Don't block the caller for more then X seconds (the download time), if download time
 * 		   exceeds the configured limit, the download task will be cancelled.
 */
public class FileDownloadTask extends HttpRequestTask<FileDownloadTask.FileDownloadProcedure, FileDownloadTask.FileDownloadInput> {

	private static Logger LOG = LogFactory.getLogger(FileDownloadTask.class);

	/**
	 * Used when the system property sl.fileDownloadTimeoutSec is absent; 5 * 60 gives 300 seconds.
	 */
	public static int DEFAULT_TIMEOUT_SECS = 5 * 60;

	private @Getter @Setter FileDownloadInput inputArgs;
	private DownloadTimeoutTimer timeoutTimer;
	/**
	 * One instance is wired into both the procedure and the timer, so either of them can wake the
	 * thread waiting in executeDownload.
	 */
	private DownloadDoneCondition downloadDoneCondition = new DownloadDoneCondition();

	public FileDownloadTask(VersionServiceProxyHandler proxyHandler) {
		this.timeoutTimer = new DownloadTimeoutTimer(downloadDoneCondition);
		this.setRequestSender(new FileDownloadProcedure(proxyHandler, downloadDoneCondition));
	}

	/**
	 * Takes every collaborator and the await interval for the superclass; the public constructor
	 * relies on the no-arg superclass constructor instead.
	 */
	protected FileDownloadTask(FileDownloadProcedure  requestSender, DownloadDoneCondition downloadDoneCondition,
						 	   DownloadTimeoutTimer timeoutTimer, int awaitMsecs) {
		super(awaitMsecs);
		this.downloadDoneCondition = downloadDoneCondition;
		this.timeoutTimer = timeoutTimer;
		this.setRequestSender(requestSender);
	}

	/**
	 * 	Download the file specified by urlToAgent.  The method is blocked until the download completes or failed.
	 * 
	 * @return true for download operation success, or false otherwise
	 */
	public boolean executeDownload() {
		LOG.info("start download to '{}', download timeout: {} MSec", getInputArgs().destFile, timeoutTimer.getExpirationMillis());

		// The lock is held from before start until await releases it, so a fast completion's
		// trySetDone cannot slip in between the isDone check and await and lose its signal.
		downloadDoneCondition.executeWithLock(new Runnable() {
			@Override
			public void run() {
				try {
					FileDownloadTask.this.start();
					// The loop rechecks the flag after each wakeup, so a spurious wakeup does not
					// end the wait early.
					while(!downloadDoneCondition.isDone()) {
						downloadDoneCondition.getInternalCondition().await();
					}
					// Cancels both the timer and the HTTP task, whichever of them did not finish
					// first.
					FileDownloadTask.this.cancel();
				}
				catch(InterruptedException e) {
					// Restores the interrupt flag; nothing is cancelled on this path, and the
					// result stays false unless done was already set.
					Thread.currentThread().interrupt();
				}
				catch(Throwable e) {
					FileDownloadTask.this.cancel();
				}
			}
		});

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

	@Data
	@EqualsAndHashCode(callSuper=true)
	static class DownloadDoneCondition extends ReentrantLock {

		private final Condition internalCondition = newCondition();
		private boolean done = false;
		private boolean downloadResultOk = false;

		void executeWithLock(Runnable code) {
			this.lock();
			try {
				code.run();
			}
			finally {
				this.unlock();
			}
		}

		/**
		 * First call wins. For example, the timer fires with false and the download later reports
		 * true; the second call sees done and leaves the result false.
		 */
		void trySetDone(final boolean downloadResult) {
			executeWithLock(new Runnable() {
				@Override
				public void run() {
					if(!isDone()) {
						LOG.debug("Condition done");
						setDone(true);
						setDownloadResultOk(downloadResult);
						internalCondition.signalAll();
					}
				}
			});
		}
	}

	static class DownloadTimeoutTimer extends FastShutdownTimeoutTimer {

		private DownloadDoneCondition downloadDoneCondition;

		public DownloadTimeoutTimer(DownloadDoneCondition downloadDoneCondition) {
			// Passes the configured value in seconds here, while the other constructor passes
			// milliseconds with an explicit unit.
			super(getTimeoutConfigValueSecs());
			this.downloadDoneCondition = downloadDoneCondition;
		}

		protected DownloadTimeoutTimer(DownloadDoneCondition downloadDoneCondition, int expirationMsec) {
			super(expirationMsec, TimeUnit.MILLISECONDS);
			this.downloadDoneCondition = downloadDoneCondition;
		}

		@Override
		public void run() {
			LOG.info("{} MSec timeout has expired, download will be cancelled", getExpirationMillis());
			// Reports failure, which wakes executeDownload; that method then cancels the HTTP
			// task.
			downloadDoneCondition.trySetDone(false);
		}

		@Override
		public String getName() {
			return "download-agent-timeout";
		}

		protected static int getTimeoutConfigValueSecs() {
			return SystemPropertiesHelper.getIntProperty("sl.fileDownloadTimeoutSec", DEFAULT_TIMEOUT_SECS);
		}
	}

	@Data
	@AllArgsConstructor
	static class FileDownloadInput implements InputArgs {
		private String urlToAgent;
		private String destFile;
	}

	@Data
	@AllArgsConstructor
	static class FileDownloadProcedure implements ScheduledHttpRequestSender<FileDownloadInput> {
		private VersionServiceProxyHandler proxyHandler;
		private DownloadDoneCondition downloadDoneCondition;

		@Override
		public void sendRequest(FileDownloadInput input) {
			// Blocks until the client finishes the download to destFile, using the handler's
			// client and tag.
			SLHttpResult.SLHttpResultVoid slResult = proxyHandler.getHttpClient().downloadFileRequest(proxyHandler.getTag(), input.getUrlToAgent(), input.getDestFile());
			if (slResult.isStatusCodeOk()) {
				LOG.info("file '{}' was downloaded successfully", input.getDestFile());
			} else {
				LOG.info("failure on download of file '{}', error:{}", input.getDestFile(), slResult.getStatusMessage());
			}

			// Has no effect if the timer has already set the condition done.
			downloadDoneCondition.trySetDone(slResult.isStatusCodeOk());
		}
	}
}
