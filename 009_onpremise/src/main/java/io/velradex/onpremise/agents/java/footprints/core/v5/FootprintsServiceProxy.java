/*
 * Submits a batch of queued test execution footprints in a single POST to the v5 agents footprints
 * endpoint, and reports the outcome to a QueueDataSendMonitor. submitFootprints returns true early
 * when sending is disabled or the batch is null or empty. Otherwise it builds the request from the
 * configuration and the batch, logs it as system properties direct, may dump it to a numbered zip,
 * and posts it. Both success and failure are passed to the monitor with the same list, and any
 * throwable on the way counts as a failure.
 */
package io.velradex.onpremise.agents.java.footprints.core.v5;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ServiceProxyCfgListener;
import io.velradex.onpremise.agents.commons.queues.QueueDataSendMonitor;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.JsonLogger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.TestExecutionFootprints;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FootprintsServiceProxy extends ServiceProxyCfgListener<ConfigurationData> {

	private static Logger LOG = LogFactory.getLogger(FootprintsServiceProxy.class);

	/**
	 * Numbers the dump files from 1 upward; getAndIncrement keeps the names distinct even if
	 * several threads dump at once.
	 */
	private AtomicInteger counter = new AtomicInteger(1);

	public FootprintsServiceProxy(ConfigurationData config) {
		super(config);
	}

	/**
	 * The two early returns give true without calling the monitor, so the monitor only hears about
	 * batches that were actually attempted.
	 */
	public boolean submitFootprints(List<TestExecutionFootprints> queueContents, QueueDataSendMonitor footprintsSendMonitor) {
		LOG.debug("Going to send footprints.");
		if(!getConfiguration().isSendFootprints()) {
			LOG.info("submitFootprints. Sending disabled.");
			return true;
		}

		if(queueContents == null || queueContents.size() == 0) {
			LOG.info("submitFootprints. Nothing to send.");
			return true;
		}

		try{
			String serviceUrl = buildUrl();
			SubmitFootprintsRequest requestData = FootprintsSubmitRequestBuilder.build(getConfiguration(), queueContents);

			logFootrpints(queueContents);
			dumpRequest(requestData);

			SLHttpRequest<Void> slRequest = new SLHttpRequest<>(getTag(), serviceUrl, requestData, Void.class);
			// The HTTP result is not inspected here. Success is reported as soon as
			// sendPostRequest returns, and only a thrown exception leads to onFailure.
			getHttpClient().sendPostRequest(slRequest);
			footprintsSendMonitor.onSuccess(queueContents);
			return true;
		}catch(Throwable e) {
			footprintsSendMonitor.onFailure(queueContents, e);
			return false;
		}
	}

	private String buildUrl() {
		return new UrlBuilder().withHost( getServer() ).withPath("v5","agents","footprints").build();
	}

	/**
	 * When sl.logFootprints is true, logs the whole batch as JSON, split into chunks when
	 * sl.logFootprintsChunkSize is set. Otherwise it logs only the number of entries, e.g.
	 * "Sending 3 ...".
	 */
	private void logFootrpints(List<TestExecutionFootprints> queueContents) {
		if(isLogFootprints()) {
			Integer chunkSize = getLogFootprintsChunkSize();
			if(chunkSize != null) {
				JsonLogger.logAsJson(LOG, Level.INFO, "[TO FPS] footprints", queueContents, chunkSize);
			}else {
				JsonLogger.logAsJson(LOG, Level.INFO, "[TO FPS] footprints", queueContents);
			}
		}else {
			LOG.info("Sending {} fooptprinst (set 'sl.logFootprints=true' to log sent data)",queueContents.size());
		}
	}

	private boolean isLogFootprints() {
		return SystemPropertiesHelper.getBoolProperty("sl.logFootprints");
	}

	/**
	 * Returns an Integer rather than an int; a null result selects the unchunked JSON log.
	 */
	private Integer getLogFootprintsChunkSize() {
		return SystemPropertiesHelper.getIntObjectProperty("sl.logFootprintsChunkSize");
	}


	/**
	 * Runs only when FootprintsDebug enables dumping. Errors are logged and swallowed, so the POST
	 * still goes ahead.
	 */
	private void dumpRequest(Object request) {
		if (!FootprintsDebug.CONFIG.isDumpFootprints()) {
			return;
		}

		try {
			String filename = "footprints-" + counter.getAndIncrement() + ".zip";
			filename = PathUtils.join(DefaultDirs.WORKING_DIR, filename);

			String json = JsonObjectMapper.toJson(request, true);

			LOG.info("Dumping footprints to '{}'", filename);
			FileAndFolderUtils.writeAllTextToZipFile(json, filename);
		} catch (Exception e) {
			LOG.error("Failed to dump footprints. Error:", e);
		}
	}

	@Override
	public String getTag() {
		return "FPS";
	}
}
