package io.velradex.onpremise.agents.infra.http.client;

import lombok.Generated;
import io.velradex.dependencies.org.apache.http.Header;
import io.velradex.dependencies.org.apache.http.client.methods.HttpRequestBase;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import java.util.HashMap;
import java.util.Map;

public final class HttpClientLogFormatter {

	private static int printableBodySize = -1;
	
	
	public static String bodyToLogString(String bodyJson) {
		if (bodyJson == null) {
			return "";
		}
		
		String printable = "";
		if (bodyJson.length() > getBodySize()) {
			printable = String.format("%s...(truncated to %s Bytes)", bodyJson.substring(0, printableBodySize), printableBodySize);
		} else {
			printable = bodyJson;			 
		}
		
		return String.format(", body:'%s'", printable);
	}
	
	
	public static String logRequestStartMsg(String serviceTag, String method, String url, String token, String nullableBody) {
		return String.format("[To %s] - sending %s, url:'%s', token: %s'%s'", serviceTag, method, url, TokenTruncated.truncate(token), HttpClientLogFormatter.bodyToLogString(nullableBody));
	}
	
	
	public static String logRequestStartMsg(String serviceTag, HttpRequestBase httpRequest, String nullableBody) {
		return String.format("[To %s] - sending %s, url:'%s', headers: %s'%s'", serviceTag, httpRequest.getMethod(), httpRequest.getURI().toString(), collectRequestHeaders(httpRequest),  HttpClientLogFormatter.bodyToLogString(nullableBody));
	}
	
	
	public static <T> String logRequestEndMsg(String serviceTag, String method, String url, SLHttpResult<T> slResult) {
		if (slResult.isStatusCodeOk()) {
			return String.format("[From %s] - responsed %s'%s'", serviceTag, toStringMethodResult(method, url, slResult), HttpClientLogFormatter.bodyToLogString(slResult.getBody()));
		} else if (slResult.getStatusCode() == 404) {
			return String.format("[From %s] - %s (resource not found)", serviceTag, toStringMethodResult(method, url, slResult));
		} else {
			return String.format("[From %s] - failed %s", serviceTag, toStringMethodResult(method, url, slResult));
		}
	}


	public static <T> String toStringMethodResult(String method, String url, SLHttpResult<T> slResult) {
		return String.format("%s url:'%s', status:%s, message:%s", method, url, slResult.getStatusCode(), slResult.getStatusMessage());
	}
	
	private static Map<String, String> collectRequestHeaders(HttpRequestBase httpRequest) {
		Map<String, String> headers = new HashMap<>();
		for (Header header : httpRequest.getAllHeaders()) {
			if (header.getName().equals("Authorization") && header.getValue().contains("Bearer ")) {
				headers.put(header.getName(), "Bearer " + TokenTruncated.truncate(header.getValue()));
			} else {
				headers.put(header.getName(), header.getValue());
			}
		}
		
		return headers;
	}
	
	
	private static int getBodySize() {
		if (printableBodySize > 0) {
			return printableBodySize;
		}
		
		printableBodySize = SLHttpConfiguration.getPrintableBodySize();
		return printableBodySize;
	}
	
	@Generated
	private HttpClientLogFormatter() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}
