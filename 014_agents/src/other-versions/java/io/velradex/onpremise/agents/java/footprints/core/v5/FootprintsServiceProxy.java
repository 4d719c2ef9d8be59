/*
 * Sends batches of test-execution footprints to a footprints service by HTTP POST and reports the
 * outcome to a send monitor supplied by the caller. submitFootprints reads the current
 * configuration on each call, so a change delivered through onConfigurationChanged applies from
 * the next batch on. It builds the URL and request body, logs the batch or its size, optionally
 * dumps the request to a zipped JSON file, and then posts. Any throwable from building, logging,
 * dumping or posting goes to the monitor's onFailure and makes the method return false.
 */
package io.velradex.onpremise.agents.java.footprints.core.v5;

import io.velradex.dependencies.org.slf4j.Logger;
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
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;
import io.velradex.onpremise.agents.java.footprints.core.queues.QueueDataSendMonitor;
import io.velradex.onpremise.agents.java.footprints.proxy.api.AgentCoreServiceProxy;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FootprintsServiceProxy extends AgentCoreServiceProxy implements ConfigurationListener{

	private static Logger LOG = LogFactory.getLogger(FootprintsServiceProxy.class);

	/**
	 * Numbers the dump files from 1, so the first dump is footprints-1.zip and the next is
	 * footprints-2.zip. getAndIncrement keeps the numbers unique when several threads dump at
	 * once.
	 */
	private AtomicInteger counter = new AtomicInteger(1);

	public FootprintsServiceProxy(ConfigurationData config) {
		super(config);
	}

	/**
	 * Sends the given footprints to the footprints service
	 * @param queueContents
	 * @param footprintsSendMonitor
	 * @return false if sending failed, otherwise true
	 */
	public boolean submitFootprints(List<TestExecutionFootprints> queueContents, QueueDataSendMonitor footprintsSendMonitor) {
		
		LOG.debug("Going to send footprints.");
		// When sending is disabled, or the batch is null or empty, the method returns true without
		// notifying the monitor, so the caller treats the batch as handled and does not retry it.
		if (!getConfigurationData().isSendFootprints()) {
			LOG.info("submitFootprints. Sending disabled.");
			return true;
    	}
		
		if (queueContents == null || queueContents.size() == 0) {
			LOG.info("submitFootprints. Nothing to send.");
			return true;
		}
		
		try {
			String serviceUrl = buildUrl();
			SubmitFootprintsRequest requestData = FootprintsSubmitRequestBuilder.build(getConfigurationData(), queueContents);
			logFootrpints(queueContents);

			dumpRequest(requestData);
			getHttpClient().sendPostRequest(new SLHttpRequest<>(getTag(), serviceUrl, requestData, Void.class));
			footprintsSendMonitor.onSuccess(queueContents);
			return true;
		} catch(Throwable e) {
			// Catches Throwable rather than Exception, so errors raised while building the request
			// also reach onFailure; the monitor receives the same list that was passed in.
			footprintsSendMonitor.onFailure(queueContents, e);
			return false;
		}
	}
	
	
	private String buildUrl() {
		return new UrlBuilder()
				.withHost(getServer())
				.withPath("v5", "agents", "footprints")
				.build();
	}

	
	private void logFootrpints(List<TestExecutionFootprints> queueContents){
		if (isLogFootprints()) {
			// LOG all footprints to be sent
			Integer chunkSize = getLogFootprintsChunkSize();
			// When sl.log.footprintsChunkSize gives a non-null size, the chunked overload is used;
			// otherwise the whole list is logged in one call.
			if (chunkSize != null) {
				JsonLogger.logAsJson(LOG, Level.INFO, "[TO FPS] footprints", queueContents, chunkSize);
			} else {
				JsonLogger.logAsJson(LOG, Level.INFO, "[TO FPS] footprints", queueContents);
			}
		}
		else{
		   LOG.info("Sending {} fooptprinst (set 'sl.log.footprints=true' to log sent data)", queueContents.size());
		}
		
		
	}

	private boolean isLogFootprints() {
		return SystemPropertiesHelper.getBoolProperty("sl.log.footprints");
	}

	private Integer getLogFootprintsChunkSize() {
		return SystemPropertiesHelper.getIntObjectProperty("sl.log.footprintsChunkSize");
	}


	private void dumpRequest(Object request) { 

		if (!getConfigurationData().isDumpFootprints()) {
			return;
		}
		
		try {
			// Dump files are written to the working directory. Failures are logged and swallowed,
			// so a dump error never prevents the POST that follows.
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
	public void onConfigurationChanged(ConfigurationData configuration) {
		setConfigurationData(configuration);		
	}

	@Override
	public String getTag() {
		// This tag is passed into every SLHttpRequest this proxy builds.
		return "FPS";
	}

}
