/*
 * Sends one footprints packet for an execution as an octet-stream POST to a versioned agents
 * endpoint, and reports each failure to CockpitNotifier. sendFootprints checks the sending flag,
 * may log the packet and dump it to a numbered zip in the working directory, then calls doPost,
 * which builds the URL from the execution and the configured build session id. A result that
 * isStatusCodeOk accepts returns true. A 4xx status is reported as a data rejection, an
 * SLHttpException as data loss and any other throwable as a submit error, and each of these
 * returns false.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ServiceProxyCfgListener;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;

import java.util.concurrent.atomic.AtomicInteger;

public class FootprintsServiceProxyHandler extends ServiceProxyCfgListener<ConfigurationData> {

	private static Logger LOG = LogFactory.getLogger(FootprintsServiceProxyHandler.class);

	/**
	 * Starts at 1 and is taken with getAndIncrement on each dump, so dump files are named
	 * footprints-1.zip, footprints-2.zip and so on, without repeats across threads.
	 */
	private AtomicInteger counter = new AtomicInteger(1);

	public FootprintsServiceProxyHandler(ConfigurationData config) {
		super(config);
	}

	/**
	 * Returns true when sending is disabled, so the caller treats the packet as handled. A non-ok
	 * status outside 4xx, such as 503, returns false with no notification.
	 */
	public boolean sendFootprints(ExecutionDescriptor execution, FootprintsPacket packet) {
		if(!getConfiguration().isSendFootprints()) {
			LOG.info("submitFootprints. Sending disabled.");
			return true;
		}

		try{
			if(FootprintsDebug.CONFIG.isLogFootprints()) {
				LOG.info(" [FTPS-DBG] sending footprints packet: {}", packet);
			}

			dumpRequest(packet);

			SLHttpResult<Void> slResult = doPost(execution, packet);

			if (slResult.isStatusCodeOk()) {
				return true;
			} else {
				int httpStatus = slResult.getStatusCode();
				// Only 4xx is treated as a rejection: 404 calls notifyDataReject, while 500 falls
				// through to return false silently.
				if (httpStatus >= 400 && httpStatus < 500) {
					CockpitNotifier.notifyDataReject(slResult, execution);
				}
			}
		}catch(HttpExceptions.SLHttpException e) {
			CockpitNotifier.notifyDataLoss(execution);
		}catch (Throwable e) {
			CockpitNotifier.notifySubmitError(e, execution);
		}

		return false;
	}

	/**
	 * Hands the request and a retry policy to sendRequestRetry. The policy sends each attempt as a
	 * plain POST and marks 4xx codes non-recoverable, so a rejected packet is not resent.
	 */
	private SLHttpResult<Void> doPost(ExecutionDescriptor execution, FootprintsPacket packet) {
		String requestUrl = buildUrl(execution);

		SLHttpResult<Void> slResult = getHttpClient().sendRequestRetry(
						new SLHttpRequest<>(getTag(), requestUrl, packet, Void.class, SLHttpRequest.RequestContentType.APPLICATION_OCTET_STREAM),
						new SLHttpClient.RequestRetry<Void>() {
							@Override
							public SLHttpResult<Void> execute(SLHttpRequest<Void> slRequest) {
								return getHttpClient().sendPostRequest(slRequest);
							}

							@Override
							public boolean isRecoverableError(int httpCode) {
								// No retry on 4xx responses; these are reported as data rejection.
								if (httpCode >= 400 && httpCode < 500) {
									return false;
								} else {
									// Codes outside 4xx, such as 5xx, are left to the default
									// RequestRetry rule.
									return super.isRecoverableError(httpCode);
								}
							}
						});

		return slResult;
	}

	/**
	 * Runs only when dumping is enabled in FootprintsDebug. Any exception is logged and swallowed,
	 * so a failed dump never stops the send that follows.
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

	/**
	 * Path order is v6/agents/<execution build session id>/footprints/<test stage>/<configured
	 * build session id>. For example, ids "bs1" and "bs2" and stage "Unit" give
	 * v6/agents/bs1/footprints/Unit/bs2 on the configured server.
	 */
	protected String buildUrl(ExecutionDescriptor execution) {
		return new UrlBuilder().withHost( getServer() )
			.withPath("v6", "agents", execution.getBuildSessionId(),
				"footprints", execution.getTestStage(), getConfiguration().getBuildSessionId()).build();
	}

	/**
	 * The tag "FPS" is passed into every SLHttpRequest built here.
	 */
	@Override
	public String getTag() {
		return "FPS";
	}
}
