/*
 * Builds one-line log messages for outgoing HTTP requests and their results, masking bearer tokens
 * and truncating long bodies. Request messages carry either a masked token or the request's
 * headers. Result messages depend on the status code, and bodyToLogString supplies the body suffix
 * for both kinds.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.dependencies.org.apache.hc.core5.http.Header;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import lombok.experimental.UtilityClass;

import java.util.HashMap;
import java.util.Map;

@UtilityClass
public class HttpClientLogFormatter {
	/**
	 * -1 means the limit has not been read yet; getBodySize caches the configured limit here once
	 * it is positive.
	 */
	private static int printableBodySize = -1;
	
	public static String bodyToLogString(String bodyJson) {
		if(bodyJson == null) {
			return "";
		}
		String printable;
		// Length is counted in characters. E.g. with a limit of 10 and a 15-character body, the
		// result is ", body:'<first 10 chars>...(truncated to 10 Bytes)'". getBodySize runs first,
		// so printableBodySize is loaded before substring uses it.
		if (bodyJson.length() > getBodySize()) {
			printable = String.format("%s...(truncated to %s Bytes)", bodyJson.substring(0, printableBodySize), printableBodySize);
		} else {
			printable = bodyJson;
		}
		return String.format(", body:'%s'", printable);
	}

	public static String logRequestStartMsg(String serviceTag, String method, String url, String token,
			String nullableBody) {
		return String.format("[To %s] - sending %s, url:'%s', token: %s'%s'", serviceTag, method, url,
				TokenTruncated.truncateOrMask(token), bodyToLogString(nullableBody));
	}
	
	public static String logRequestStartMsg(String serviceTag, HttpUriRequestBase httpRequest,
			String nullableBody) {
		return String.format("[To %s] - sending %s, url:'%s', headers: %s'%s'", serviceTag, httpRequest.getMethod(), httpRequest.getRequestUri(),
				collectRequestHeaders(httpRequest), bodyToLogString(nullableBody));
	}

	public static <T> String logRequestEndMsg(String serviceTag, String method, String url, SLHttpResult<T> slResult) {
		// Only a successful result logs its body; a 404 gets a not-found note, and every other
		// status is reported as failed.
		if (slResult.isStatusCodeOk()) {
			return String.format("[From %s] - responsed %s'%s'", serviceTag, toStringMethodResult(method, url, slResult), bodyToLogString(slResult.getBody()));
		}
		if (slResult.getStatusCode() == 404) {
			return String.format("[From %s] - %s (resource not found)", serviceTag, toStringMethodResult(method, url, slResult));
		}
		return String.format("[From %s] - failed %s", serviceTag, toStringMethodResult(method, url, slResult));
	}

	public static <T> String toStringMethodResult(String method, String url, SLHttpResult<T> slResult) {
		return String.format("%s url:'%s', status:%s, message:%s", method, url, slResult.getStatusCode(),
				slResult.getStatusMessage());
	}
	
	private static Map<String, String> collectRequestHeaders(HttpUriRequestBase httpRequest) {
		Map<String, String> headers = new HashMap<>();
		for(Header header: httpRequest.getHeaders()) {
			// The whole header value, prefix included, goes to truncateOrMask. The map is a
			// HashMap, so header order is not kept and a repeated name keeps its last value.
			if (header.getName().equals("Authorization") && header.getValue().contains("Bearer ")) {
				headers.put(header.getName(), "Bearer " + TokenTruncated.truncateOrMask(header.getValue()));
			} else {
				headers.put(header.getName(), header.getValue());
			}
		}
		return headers;
	}

	private static int getBodySize() {
		if(printableBodySize > 0) {
			return printableBodySize;
		}
		printableBodySize = SLHttpConfiguration.getPrintableBodySize();
		return printableBodySize;
	}

}
