package io.velradex.onpremise.agents.infra.urlbuilder;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds "host/path?query" strings; each with* call changes this builder and returns it for
 * chaining.
 */
public class UrlBuilder {

	public static final String SLASH = "/";
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";	

	private String host = "";
	private String path = "";
	private Map<String, String> paramsMap = new HashMap<>();

	public static String resloveHost(String url) {
		String host = url;
		if (!(url.startsWith(HTTP)) && !(url.startsWith(HTTPS))) {
			host = HTTP + url;
		}
		if (host.endsWith(SLASH)) {
			host = host.substring(0, host.length() - 1);
		}
		return host;
	}

	public static String encodePathSegment(String value) {
		if (StringUtils.isNotEmpty(value)) {
			return UrlEscapersFactory.urlPathSegmentEscaper().escape(value);
		}

		return null;
	}

	public static String encodeQueryParamKeyOrValue(String value) {
		if (StringUtils.isNotEmpty(value)) {
			return UrlEscapersFactory.urlFormParameterEscaper().escape(value);
		}

		return null;
	}	

	/**
	 * Set the UrlBuilder's host string<br>
	 * Host strings should be composed of hostname and port (if needed) or a full url i.e.:<br>
	 * host:port<br>
	 * hostname<br>
	 * http://hostname<br>
	 * https://hostname:port<br>
	 * ...etc<br> 
	 * 
	 * host strings will be normalized by the UrlBuilder as so:<br>
	 * 1. Removing a trailing slash<br>
	 * 2. Protocol will be defaulted to 'http' when missing<br>
	 */
	public UrlBuilder withHost(String host) {
		this.host = resloveHost(host);
		return this;
	}

	/**
	 * Add path segments 
	 */
	public UrlBuilder withPath(String... pathParams) {
		// Every element except the last is followed by a slash; an empty array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pathParams.length - 1; ++i) {
			path += encodePathSegment(pathParams[i]) + SLASH;
		}
		path += encodePathSegment(pathParams[pathParams.length - 1]);
		return this;
	}

	/**
	 * Add params to the url.
	 */
	public UrlBuilder withQueryParam(String key, String value) {
		// A repeated key replaces the earlier value.
		paramsMap.put(key, value);
		return this;
	}

	/**
	 * Add a query param only if it has a non-null value
	 */	
	public UrlBuilder withNonNullQueryParam(String key, String value) {
		// A null value leaves any earlier value for the key in place.
		if (value != null) {
			paramsMap.put(key, value);
		}

		return this;
	}

	/**
	 * Build the url
	 */
	public String build() {
		String finalUrl = host + SLASH + path;
		if (paramsMap.isEmpty()) {
			return finalUrl;
		}
		return finalUrl + buildQueryParams();
	}

	private String buildQueryParams() {
		StringBuilder queryString = new StringBuilder();
		// Parameter order follows HashMap iteration, so it is not fixed.
		for (String key : paramsMap.keySet()) {
			addQueryStringValue(queryString, key, paramsMap.get(key));
		}
		
		String qs = queryString.toString();
		if ("".equals(qs)) {
			return "";
		}
		
		// Prefix with '?' and drop the trailing '&'
		qs = "?" + qs;
		return qs.substring(0, qs.length() - 1);
	}

	private void addQueryStringValue(StringBuilder queryString, String key, String value) {
		if (StringUtils.isNotEmpty(value) || StringUtils.isNullOrEmpty(key)) {
			queryString.append(encodeQueryParamKeyOrValue(key)).append("=").append(encodeQueryParamKeyOrValue(value)).append("&");
		}
	}
	
}
