/*
 * Posts an object as JSON through ApacheHttpClient, deserializes the reply body into the requested
 * type, and returns it with the status code.
 */
package io.velradex.onpremise.agents.commons.services;

import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.io.StreamUtils;

import java.io.IOException;

public class ApacheJsonClient {

	private ApacheHttpClient apacheHttpClient;
	
	public ApacheJsonClient(ApacheHttpClient apacheHttpClient) {
		this.apacheHttpClient = apacheHttpClient;
	}
	
	public <T> JsonResponse<T> postObjectAsJson(String url, String proxy, String token, Object obj, Class<T> responseClass) throws IOException {
		
		JsonResponse<T> jsonResponse = new JsonResponse<>();
		
		// The body is deserialized whatever the status code, so an error reply must also parse as
		// responseClass or the exception goes to the caller.
		HttpResponse httpResponse = apacheHttpClient.postObjectAsJson(url, proxy, token, obj);
		
		String jsonOrServerError = StreamUtils.toString(httpResponse.getResponseStream());
		
		jsonResponse.setResponseObject(JsonSerializer.deserialize(jsonOrServerError, responseClass));
		jsonResponse.setStatusCode(httpResponse.getStatusCode());
		
		return jsonResponse;
	}
}
