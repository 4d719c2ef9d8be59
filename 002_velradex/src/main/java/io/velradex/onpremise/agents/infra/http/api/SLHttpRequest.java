/*
 * Carries one HTTP call's settings: service tag, URL, request body, expected response type,
 * whether a 404 may be ignored, and body content type. Lombok generates accessors, equals and
 * hashCode; the hand-written constructors cover common argument sets.
 */
package io.velradex.onpremise.agents.infra.http.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SLHttpRequest<T> {

	private String serviceTag;
	private String url;
	private Object requestData;
	private Class<T> responseClass;
	/**
	 * False unless set by the tag/url/class/flag constructor, the all-args constructor or the
	 * setter.
	 */
	private boolean ignoreError404;
	/**
	 * Constructors that don't set contentType keep JSON; the all-args constructor and the
	 * five-argument one assign whatever is passed, including null.
	 */
	private RequestContentType contentType = RequestContentType.APPLICATION_JSON;

    public SLHttpRequest(String url) {
    	this.url = url;
    }

    public SLHttpRequest(String serviceTag, String url, Class<T> responseClass, boolean ignoreError404) {
        this.serviceTag = serviceTag;
        this.url = url;
        this.responseClass = responseClass;
        this.ignoreError404 = ignoreError404;
    }

	public SLHttpRequest(String serviceTag, String url, Object requestData, Class<T> responseClass) {
		this.serviceTag = serviceTag;
        this.url = url;
        this.requestData = requestData;
        this.responseClass = responseClass;
	}

	public SLHttpRequest(String serviceTag, String url, Object requestData, Class<T> responseClass, RequestContentType contentType) {
		this(serviceTag, url, requestData, responseClass);
		this.contentType = contentType;
	}

    public SLHttpRequest(String serviceTag, String url, Class<T> responseClass) {
        this.serviceTag = serviceTag;
        this.url = url;
        this.responseClass = responseClass;
    }

    /**
     * Replaces the Lombok version and leaves contentType out of the output.
     */
    @Override
    public String toString() {
        return String.format("SLHttpRequest {serviceTag=%s, url=%s, requestData=%s, responseClass=%s, ignoreError404=%s}",
                serviceTag, url, requestData, responseClass, ignoreError404);
    }

    /** The body's content type; JSON unless a request says otherwise. */
    public enum RequestContentType {
        APPLICATION_JSON, APPLICATION_OCTET_STREAM
    }
}
